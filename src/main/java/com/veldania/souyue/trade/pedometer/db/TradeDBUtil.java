/*
 * Stores pedometer snapshots in the ped_info table and reads them back as lists, cursors and GPS
 * traces. One lazily created instance opens a writable database when it is built and shares it
 * with every caller. Most reads first refresh the user and username fields from the current
 * SYUserManager user, so their results follow whoever is logged in at call time. Dates are
 * compared as text in yyyy:MM:dd and yyyy:MM:dd HH:mm form, which sorts the same as time because
 * every field is zero-padded. The statistics build on each other: the week method calls
 * getFormatDay once per day, the month method sums weeks, and the year method sums pairs of
 * months.
 */
package com.veldania.souyue.trade.pedometer.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.maps2d.model.LatLng;
import com.veldania.souyue.module.User;
import com.veldania.souyue.trade.pedometer.activity.PedHomeActivity;
import com.veldania.souyue.trade.pedometer.model.StepItem;
import com.veldania.souyue.utils.SYUserManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

public class TradeDBUtil {

    private static TradeDBUtil instance = null;

    public SQLiteDatabase db;

    public TradeDBHelper helper;

    /**
     * user and username are overwritten by each method that reads the current user, so they hold
     * whoever was logged in at the most recent such call.
     */
    public User user = null;

    public String username;

    {
        // Runs on every construction, before any method can be called, so db is open from the
        // start; getInstance makes construction happen only once.
        helper = new TradeDBHelper();
        db = helper.getWritableDatabase();
    }

    /**
     * Synchronized so that concurrent first calls can't each build an instance and open the
     * database twice.
     */
    public static synchronized TradeDBUtil getInstance() {
		if (null == instance) {
			instance = new TradeDBUtil();
		}
		return instance;
	}

    /**
     * over and flag come from the arguments, not from item, and the row is tagged with the current
     * user's name; the other columns are copied from item.
     */
    public void saveRecord(StepItem item,int isOver,String flag){
        user = SYUserManager.getInstance().getUser();
        username = user.userName();
        String sql = "insert into ped_info(date,step,time,calory,distance,lat,lng,over,flag,racetype,username)values(?,?,?,?,?,?,?,?,?,?,?)";
        db.execSQL(sql, new Object[]{item.date,item.step,item.time,item.calory,item.distance,item.lat,item.lng,isOver,flag,item.racetype,username});
    };
    
    /**
     * Matches rows whose date text equals date exactly, for the current user only; the caller owns
     * the returned cursor and must close it.
     */
    public Cursor select(String date){
        user = SYUserManager.getInstance().getUser();
        username = user.userName();
        String sql = "select date,step,time,calory,distance,lat,lng from ped_info where date=? and username=?";
        Cursor cursor = db.rawQuery(sql, new String[]{date,username});
        return cursor;
    }
    
    /**
     * 删除未使用的数据
     * @param flag
     */
    public void deleteNoUseData(String flag){
        // Deletes rows with this flag for every user, because username is not part of the
        // condition.
        String sql = "delete from ped_info where flag=?";
        db.execSQL(sql,new String[]{flag});
    }
    
    /**
     * 按四小时分段计算当天的数据
     */
    public List<StepItem> selectByDayfromStatisticTwo(){
        user = SYUserManager.getInstance().getUser();
        username = user.userName();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm");
        List<StepItem> list = new ArrayList<StepItem>();
        // Index 0 holds an empty item, so bucket i lands at index i+1.
        StepItem tempItem = new StepItem();
        list.add(tempItem);
        long currentTime = System.currentTimeMillis();
        Date dates = new Date(currentTime);
        int hour = dates.getHours();
        // Counts the four-hour buckets begun so far today: at 09:30, hour 9 gives 9/4+1 = 3
        // buckets, covering 00:00-03:59, 04:00-07:59 and 08:00-11:59.
        int num = hour/4+1;
        // Holds the totals from the latest bucket that had rows. Rows hold running totals, so each
        // bucket's value is its closing totals minus these.
        StepItem itemTemp = null;
        String date = PedHomeActivity.formatDate(currentTime,"yyyy:MM:dd");
        String sqlStr = "select date,step,time,calory,distance,lat,lng,over,flag from ped_info where date between ? and ? and username=?";
        for(int i =0; i< num;i++){
            StepItem item = new StepItem();
            // Pads hours to two digits. With i=2 the start hour is 8, which is not above 10, so t1
            // is "08:00"; i=3 gives "12:00". For t2, i=0 gives "03:59" and i=2 gives 11, so
            // "11:59".
            String t1 = date+" "+(i*4>10?i*4:"0"+i*4)+":00";
            String t2 = date+" "+(((i+1)*4)>10?((i+1)*4)-1:"0"+(((i+1)*4)-1))+":59";
            Date datetemp =  null;
            Date datetemp2 = null;
            try {
                datetemp = new SimpleDateFormat("yyyy:MM:dd HH:mm")
                .parse(t1);
                datetemp2 = new SimpleDateFormat("yyyy:MM:dd HH:mm")
                .parse(t2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Parsing and formatting with the same pattern leaves the query text in that pattern's
            // form.
            t1 = sdf.format(datetemp);
            t2 = sdf.format(datetemp2);
            Cursor cursor = db.rawQuery(sqlStr,new String[]{t1,t2,username});
            // A bucket with no rows adds a zero item and leaves itemTemp unchanged, so the next
            // bucket still subtracts from the last totals seen.
            if(cursor.getCount()==0){
                list.add(item);
            }else if(cursor.getCount()==1){
                cursor.moveToFirst();
                int step1 = cursor.getInt(1);
                long time1 = cursor.getLong(2);
                float calories1 = cursor.getFloat(3);
                float distance1 = cursor.getFloat(4);
                // Example: if the previous bucket closed at 1200 steps and this row shows 3000,
                // the bucket gets 1800 and itemTemp moves to 3000.
                if(itemTemp!=null){
                   item.step = step1-itemTemp.step;
                   item.calory = calories1-itemTemp.calory;
                   item.distance = distance1-itemTemp.distance;
                   item.time = time1 - itemTemp.time;
                   itemTemp.step = step1;
                   itemTemp.calory = calories1;
                   itemTemp.distance = distance1;
                   itemTemp.time = time1;
                }else{
                    // No earlier bucket had rows, so the raw totals count from zero.
                    item.step =step1;
                    item.calory =calories1;
                    item.distance = distance1;
                    item.time =time1;
                    itemTemp = new StepItem();
                    itemTemp.step =step1;
                    itemTemp.calory =calories1;
                    itemTemp.distance = distance1;
                    itemTemp.time =time1;
                }
                list.add(item);
            }else{
                // With several rows, the last row the query returns is taken as the bucket's
                // closing totals.
                cursor.moveToLast();
                int step2 = cursor.getInt(1);
                long time2 = cursor.getLong(2);
                float calories2 = cursor.getFloat(3);
                float distance2 = cursor.getFloat(4);
                // A new StepItem starts with zero fields, so the first bucket that has rows keeps
                // its raw totals.
                if(itemTemp == null){
                    itemTemp = new StepItem();
                }
                item.step = step2-itemTemp.step;
                item.calory = calories2-itemTemp.calory;
                item.distance= distance2-itemTemp.distance;
                item.time = time2 - itemTemp.time;
                itemTemp.step =step2;
                itemTemp.calory =calories2;
                itemTemp.distance = distance2;
                itemTemp.time =time2;
                list.add(item);
            }
            cursor.close();
        }
        return list;
    }
    
    /**
     * 根据date计算每天的数据
     */
    public List<StepItem> selectByWeekfromStatistic(int num){
        user = SYUserManager.getInstance().getUser();
        username = user.userName();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
        List<StepItem> list = new ArrayList<StepItem>();
        String sqlStr = "select date,step,time,calory,distance from ped_info where date like ? and username=?";
        // Covers the days num*7 through num*7+6 before today, newest first. num=0 runs from today
        // back to six days ago, and num=1 covers days 7 to 13 back.
        for(int i = num*7;i< (num+1)*7;i++){
            StepItem item = new StepItem();
            item.date = getFormatDay(i);
            // The trailing % matches any time on that day. The last returned row becomes the day's
            // totals, and a day with no rows stays at zero.
            Cursor cursor = db.rawQuery(sqlStr,new String[]{item.date+"%",username});
            if(cursor.getCount()==0){
                list.add(item);
            }else{
                cursor.moveToLast();
                item.step = cursor.getInt(1);
                item.time = cursor.getLong(2);
                item.calory = cursor.getFloat(3);
                item.distance = cursor.getFloat(4);
                list.add(item);
            }
            cursor.close();
        }
        return list;
    }
    
    /**
     * @param weeks 每段包含的周数
     * @param num 段序号
     */
    public List<StepItem> selectByMonthfromStatistic(int weeks,int num){
        List<StepItem> list = new ArrayList<StepItem>();
        // Covers week indices weeks*num to weeks*num+weeks-1. For example, weeks=4 and num=1 give
        // weeks 4 to 7, which are days 28 to 55 back, at seven queries per week.
        for(int i=weeks*num;i<(num+1)*weeks;i++){
            List<StepItem> list2 =  selectByWeekfromStatistic(i);
            StepItem item = new StepItem();
            for(int j=0;j<list2.size();j++){
                StepItem tempItem = list2.get(j);
                item.calory+=tempItem.calory;
                item.time+=tempItem.time;
                item.distance+=tempItem.distance;
                item.step+=tempItem.step;
                // The last entry in a week list is its oldest day, so each summed item carries the
                // date of its week's earliest day.
                if(j == list2.size()-1){
                    item.date = tempItem.date;
                }
            }
            list.add(item);
        }
        return list;
    }
    
    public List<StepItem> selectByYearfromStatistic(){
        List<StepItem> list = new ArrayList<StepItem>();
        StepItem item = null;
        // Fourteen four-week groups are merged in pairs into seven items of eight weeks each: 56
        // weeks and 392 daily queries in all.
        for(int i=0;i<14;i++){
            List<StepItem> list2 = selectByMonthfromStatistic(4,i);
                // An even i starts a new item, and the following odd i adds to it, dates it and
                // appends it. Because i starts at 0, item is already set whenever the odd branch
                // runs.
                if (i % 2 == 0) {
                    item = new StepItem();
                    for(int j=0;j<list2.size();j++){
                        StepItem item2 = list2.get(j);
                        item.calory+=item2.calory;
                        item.time+=item2.time;
                        item.distance+=item2.distance;
                        item.step+=item2.step;
                    }
                } else {
                    for (int j = 0; j < list2.size(); j++) {
                        StepItem item2 = list2.get(j);
                        item.calory += item2.calory;
                        item.time += item2.time;
                        item.distance += item2.distance;
                        item.step += item2.step;
                        if (j == list2.size() - 1) {
                            item.date = item2.date;
                        }
                    }
                    list.add(item);
                }
        }
        return list;
    }
    
    /**
     * 加载当天用户的运动数据
     */
    public Cursor initCursor(){
        user = SYUserManager.getInstance().getUser();
        username = user.userName();
        // Bounds cover the whole current day as text, 00:00 to 23:59; the caller owns the returned
        // cursor and must close it.
        String date = PedHomeActivity.formatDate(System.currentTimeMillis(),"yyyy:MM:dd");
        String sqlStr = "select date,step,time,calory,distance,lat,lng from ped_info where date between ? and ? and username=?";
        String t1 = date+" 00:00";
        String t2 = date+" 23:59";
        Cursor cursor = db.rawQuery(sqlStr, new String[]{t1,t2,username});
        return cursor;
    }
    
    public List<StepItem> selectHistoryRecord(int pageNum, int num){
        user = SYUserManager.getInstance().getUser();
        username = user.userName();
        List<StepItem> list = new ArrayList<StepItem>();
        // Takes rows with over 0 or 2, newest insert first. All matching rows make up page 1, so a
        // later page is empty.
        String sqlStr="select date,step,time,calory,distance,lat,lng ,over ,flag ,racetype from ped_info where (over=0 or over=2) and  username = ? order by _id desc";
        Cursor c = db.rawQuery(sqlStr,new String[]{username});
        while(pageNum == 1 && c.moveToNext()){
            StepItem item = new StepItem();
            item.date = c.getString(0);
            item.step = c.getInt(1);
            item.time = c.getLong(2);
            item.calory = c.getFloat(3);
            item.distance = c.getFloat(4);
            item.lat = c.getString(5);
            item.lng = c.getString(6); 
            item.over = c.getInt(7);
            item.flag = c.getString(8);
            item.racetype = c.getInt(9);
            list.add(item);
        }
        c.close();
        return list;
    }
    
    /**
     * 根据唯一标识获取信息
     * @param flag
     * @return
     */
    public List<StepItem> selectRecordByFlag(String flag){
        user = SYUserManager.getInstance().getUser();
        username = user.userName();
        // Keeps only over=0 rows that match both the current user and this flag, so over=2 rows,
        // which selectHistoryRecord includes, are left out here.
        String sqlStr="select date,step,time,calory,distance,lat,lng ,over ,flag ,racetype from ped_info where over=0  and  username = ? and flag=?";
        Cursor c = db.rawQuery(sqlStr,new String[]{username,flag});
        List<StepItem> list = new ArrayList<StepItem>();
        while(c.moveToNext()){
            StepItem item = new StepItem();
            item.date = c.getString(0);
            item.step = c.getInt(1);
            item.time = c.getLong(2);
            item.calory = c.getFloat(3);
            item.distance = c.getFloat(4);
            item.lat = c.getString(5);
            item.lng = c.getString(6); 
            item.over = c.getInt(7);
            item.flag = c.getString(8);
            item.racetype = c.getInt(9);
            list.add(item);
        }
        c.close();
        return list;
    }
    
    
    
    /**
     * 获取当前日期往前i天的日期字符串
     * @param i
     * @return
     */
    public String getFormatDay(int i){
        SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd");
        Calendar date = Calendar.getInstance();
        int j=date.get(Calendar.DATE);
        // Calendar is lenient by default, so a day below 1 rolls back into earlier months. On the
        // 3rd with i=5 the day becomes -2, which lands on the 29th of a previous month that has 31
        // days.
        date.set(Calendar.DATE, j-i);
        return df.format(date.getTime());
        
    }
    
    /**
     * 根据flag获取gps线路
     * @param flag
     * @return
     */
    public LinkedHashSet<LatLng> getTraceData(String flag) {
        // LinkedHashSet keeps first-seen order and does not add a point that LatLng.equals finds
        // equal to one already present.
        LinkedHashSet<LatLng> lists = new LinkedHashSet<LatLng>();
        // Matches this flag for all users and returns rows in _id order.
        String sqlStr = "select lat,lng from ped_info where  flag = ? order by _id ";
        Cursor c = db.rawQuery(sqlStr, new String[] {flag});
        while(c.moveToNext()){
            // lat and lng are stored as text, so a value that is not numeric makes Double.valueOf
            // throw.
            LatLng item = new LatLng(Double.valueOf(c.getString(0)),Double.valueOf(c.getString(1)));
            lists.add(item);
        }
        c.close();
        return lists;
    }
    
}
