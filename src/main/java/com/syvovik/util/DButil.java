/*
 * Static lookups over a SQLite database with province, city and area tables, linked by the
 * provincecode column in city and the citycode column in area. Each find method runs one
 * parameterised query, walks all rows, closes the cursor and then closes the database it was
 * given, so the caller must pass a freshly opened handle to every call. List methods map each row
 * to a Province of name and code. Single-value methods return the last matching row's value, or
 * null when none match.
 */
package com.syvovik.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvovik.entity.Province;

import java.util.ArrayList;
import java.util.List;

public class DButil {

	/**
	 * Returns the provinces in database order; an empty table gives an empty list rather than
	 * null.
	 */
	public static List<Province> findAll(SQLiteDatabase db) {
		String sql = "select code,name from province";
		List<Province> list = new ArrayList<Province>();
		// 根据数据库查询，返回cursor类型集合
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {// 将cursor类型集合内容增加到list
		String code = cursor
					.getString(cursor.getColumnIndex("code"));
			String name = cursor
					.getString(cursor.getColumnIndex("name"));
			Province pv = new Province(name, code);
			list.add(pv);
		}
		cursor.close();
		// 关闭数据库
		db.close();
		return list;
	}

	public static List<Province> findAllByCode(SQLiteDatabase db, String province_code) {
		String sql = "select code,name from city where provincecode = ?";
		List<Province> list = new ArrayList<Province>();
		// String.valueOf turns a null code into the text "null", which then matches only a row
		// whose provincecode is that text, so a null argument gives an empty list instead of
		// throwing.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(province_code) });
		while (cursor.moveToNext()) {
			String code = cursor
					.getString(cursor.getColumnIndex("code"));
			String name = cursor
					.getString(cursor.getColumnIndex("name"));
			Province pv = new Province(name, code);
			list.add(pv);
		}
		cursor.close();
		db.close();
		return list;
	}

	public static List<Province> findAllByCityCode(SQLiteDatabase db,
			String city_code) {
		String sql = "select code,name from area where citycode = ?";
		List<Province> list = new ArrayList<Province>();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(city_code) });
		while (cursor.moveToNext()) {
			String code = cursor
					.getString(cursor.getColumnIndex("code"));
			String name = cursor
					.getString(cursor.getColumnIndex("name"));
			Province pv = new Province(name, code);
			list.add(pv);
		}
		cursor.close();
		db.close();
		return list;
	}

	public static String findCityIdByName(SQLiteDatabase db, String name) {
		String sql;
		sql = "select code from city where name LIKE ?";
		String code = null;
		// The name is wrapped in % for a substring match, so "An" matches any city whose name
		// contains it. With several matches the loop keeps the last row's code, and a null name
		// becomes the pattern %null%.
		Cursor cursor = db.rawQuery(sql, new String[] { "%" + name + "%" });
		while (cursor.moveToNext()) {
			code = cursor.getString(cursor
					.getColumnIndex("code"));
		}
		cursor.close();
		// 关闭数据库
		db.close();
		return code;
	}

	// 选中地点（市，或市名加区县名）所在市的编码
	public static String findCityIdByPlace(SQLiteDatabase db, String place) {
		String sql;
		// This reverses the usual LIKE: the city name plus % is the pattern and the argument is
		// the text, so a row matches when a city name is a prefix of place. For example, place
		// "CityXTownY" matches the city "CityX"; if several names are prefixes, the last row
		// returned wins.
		sql = "select code from city where ? LIKE name || '%'";
		String code = null;
		Cursor cursor = db.rawQuery(sql, new String[] { place });
		while (cursor.moveToNext()) {
			code = cursor.getString(cursor
					.getColumnIndex("code"));
		}
		cursor.close();
		// 关闭数据库
		db.close();
		return code;
	}

	// 关闭查询未用到（未被查询关闭）的数据库
	public static void closeUnused(SQLiteDatabase... dbs) {
		for (SQLiteDatabase d : dbs) {
			if (d != null && d.isOpen()) {
				d.close();
			}
		}
	}

	public static String findCityNameByCityCode(SQLiteDatabase db, String code) {
		String sql;
		if (!db.isOpen()) {
			
		}
		sql = "select name from city where code = ?";
		String city_name = null;
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(code) });
		while (cursor.moveToNext()) {
			city_name = cursor.getString(cursor
					.getColumnIndex("name"));
		}
		cursor.close();
		// 关闭数据库
		db.close();
		return city_name;
	}

	public static String findProvinceNameByCode(SQLiteDatabase db, String code) {
		String sql;
		sql = "select name from province where code = ?";
		String province_name = null;
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(code) });
		while (cursor.moveToNext()) {
			province_name = cursor.getString(cursor
					.getColumnIndex("name"));
		}
		cursor.close();
		// 关闭数据库
		db.close();
		return province_name;
	}

	public static String findAreaNameByCityCode(SQLiteDatabase db, String code) {
		String sql;
		// Filters by citycode, not by the area's own code, so it returns the name of whichever
		// area of that city comes last in the result.
		sql = "select name from area where citycode = ?";
		String area_name = null;
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(code) });
		while (cursor.moveToNext()) {
			area_name = cursor.getString(cursor
					.getColumnIndex("name"));
		}
		cursor.close();
		// 关闭数据库
		db.close();
		return area_name;
	}

	public static String findAreaIdByName(SQLiteDatabase db, String name) {
		String sql;
		sql = "select code from area where name LIKE ?";
		String code = null;
		Cursor cursor = db.rawQuery(sql, new String[] { "%" + name + "%" });
		while (cursor.moveToNext()) {
			code = cursor.getString(cursor
					.getColumnIndex("code"));
		}
		cursor.close();
		// 关闭数据库
		db.close();
		return code;
	}

	public static String findAreaNameByAreaCode(SQLiteDatabase db, String code) {
		String sql;
		sql = "select name from area where code = ?";
		String area_name = null;
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(code) });
		while (cursor.moveToNext()) {
			area_name = cursor.getString(cursor
					.getColumnIndex("name"));
		}
		cursor.close();
		// 关闭数据库
		db.close();
		return area_name;
	}

	public static String findCityCodeByAreaCode(SQLiteDatabase db, String code) {
		String sql;
		if (!db.isOpen()) {
		}
		// Reads the parent city code from an area row; to reach the province, pass the result to
		// findProvinceCodeByCityCode with a new handle, because this call closes db.
		sql = "select citycode from area where code = ?";
		String city_code = null;
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(code) });
		while (cursor.moveToNext()) {
			city_code = cursor.getString(cursor
					.getColumnIndex("citycode"));
		}
		cursor.close();
		// 关闭数据库
		db.close();
		return city_code;
	}

	public static String findProvinceCodeByCityCode(SQLiteDatabase db,
			String code) {
		String sql;
		if (!db.isOpen()) {
		}
		sql = "select provincecode from city where code = ?";
		String province_code = null;
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(code) });
		while (cursor.moveToNext()) {
			province_code = cursor.getString(cursor
					.getColumnIndex("provincecode"));
		}
		cursor.close();
		// 关闭数据库
		db.close();
		return province_code;
	}

}
