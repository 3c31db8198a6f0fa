/*
 * Reads and writes UnitInfo rows through the shared DbUtils. Every method catches database errors
 * and logs them. Failed lookups therefore return null, and failed writes leave the data unchanged
 * without telling the caller.
 */
package com.zalrino.lisspeaking.dao;

import android.content.Context;
import android.util.Log;

import com.zalrino.lisspeaking.data.UnitInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class UnitInfoDataProcess {

	DbUtils mdb;

	public UnitInfoDataProcess(Context context) {
		// Must come first, because the static db is only assigned inside the DataBaseConfig
		// constructor.
		DataBaseConfig.getDataBaseConfig(context);
		mdb = DataBaseConfig.getdb();
	}

	// 增加单元作业信息
	public void AddUnitInfo(UnitInfo unit) {
		try {
			// Inserts the unit, or overwrites the stored row with the same id.
			mdb.saveOrUpdate(unit);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 更新单元作业信息
	public void updateUnitInfo(UnitInfo uInfo) {
		try {
			// Writes only the listed columns; other columns, such as BookReel and Edition, keep
			// their stored values.
			mdb.update(uInfo, "isdownload", "Grade", "filename", "KeyWord",
					"IsRemove", "UnitName", "md5");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 根据单元作业信息ID查找单元信息
	public UnitInfo getUnitInfoById(String unitid) {
		UnitInfo uiInfo = null;
		try {
			// Returns null both when no row has this ID and when the query fails.
			uiInfo = mdb.findFirst(Selector.from(UnitInfo.class).where("ID",
					"=", unitid));
		} catch (DbException e) {
			e.printStackTrace();
			Log.e("aaaaaaaaaaaaaa", "查找失败=" + e);
		}

		return uiInfo;
	}

	// 根据年级、册别和版本查找单元作业信息列表
	public List<UnitInfo> getUnitInfoList(String grade, String bookreel,
			String editionid) {

		List<UnitInfo> uList = null;
		try {
			// A row must match grade, book reel and edition all at once.
			uList = mdb.findAll(Selector.from(UnitInfo.class)
					.where("Grade", "=", grade)
					.and("BookReel", "=", bookreel)
					.and("Edition", "=", editionid));
			


		} catch (DbException e) {
			e.printStackTrace();
			Log.e("aaaaaaaaaaaaaa", "查找失败=" + e);
		}
		return uList;
	}

	public List<UnitInfo> getUnitInfoList() {

		List<UnitInfo> uList = null;
		try {
			uList = mdb.findAll(Selector.from(UnitInfo.class));

		} catch (DbException e) {
			e.printStackTrace();
			Log.e("aaaaaaaaaaaaaa", "查找失败=" + e);
		}
		return uList;
	}

	public void delete() {
		Table table = Table.get(mdb, UnitInfo.class);
		Log.e("pppppp","TABLENAME="+table.tableName);
		try 
		{
			// Empties the table but keeps it; any exception is logged and swallowed.
			String sql="delete from "+table.tableName;
			mdb.execNonQuery(sql);
		} catch (Exception e) {
			Log.e("aaaaaaaaaa", "ddddddddd删除操作错误=" + e);
		}

	}
}
