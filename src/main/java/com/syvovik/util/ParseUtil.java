/*
 * Turns JSON response strings into entity objects with Gson, using one static method per entity
 * class. Each call builds its own Gson instance and maps JSON fields onto fields of the same name.
 * Fields that are absent from the JSON keep their defaults. A null or empty input string yields
 * null, and malformed JSON makes Gson throw JsonSyntaxException, which none of these methods
 * catch.
 */
package com.syvovik.util;

import com.google.gson.Gson;
import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.entity.InfolistEntity;
import com.syvovik.entity.InsuranceEntity;
import com.syvovik.entity.LineEntity;
import com.syvovik.entity.LoginEntity;
import com.syvovik.entity.MileageEntity;
import com.syvovik.entity.MyInfoEntity;
import com.syvovik.entity.PayVipEntity;
import com.syvovik.entity.WalletEntity;

public class ParseUtil {

	/**
	 * Callers usually read getCode on the result right away, so a null return from empty input
	 * must be checked first.
	 */
	public static LoginEntity parseLogin(String jsonStr) {
		LoginEntity loginEntity;
		Gson gsonParse = new Gson();
		loginEntity = gsonParse.fromJson(jsonStr, LoginEntity.class);
		return loginEntity;

	}

	public static GoodsEntity parseGoods(String jsonStr) {
		GoodsEntity goodsEntity;
		Gson gsonParse = new Gson();
		goodsEntity = gsonParse.fromJson(jsonStr, GoodsEntity.class);
		return goodsEntity;

	}

	public static GoodsInfoEntity parseGoodsDetail(String jsonStr) {
		GoodsInfoEntity goodsDetailEntity;
		Gson gsonParse = new Gson();
		goodsDetailEntity = gsonParse.fromJson(jsonStr, GoodsInfoEntity.class);
		return goodsDetailEntity;

	}

	public static LineEntity parseLine(String jsonStr) {
		LineEntity lineEntity;
		Gson gsonParse = new Gson();
		lineEntity = gsonParse.fromJson(jsonStr, LineEntity.class);
		return lineEntity;

	}

	public static MyInfoEntity parseMyInfo(String jsonStr) {
		MyInfoEntity myInfoEntity;
		Gson gsonParse = new Gson();
		myInfoEntity = gsonParse.fromJson(jsonStr, MyInfoEntity.class);
		return myInfoEntity;

	}

	/**
	 * Despite the method name, the JSON is mapped onto WalletEntity, so the response must use that
	 * class's field names.
	 */
	public static WalletEntity parseBankCard(String jsonStr) {
		WalletEntity bankCardEntity;
		Gson gsonParse = new Gson();
		bankCardEntity = gsonParse.fromJson(jsonStr, WalletEntity.class);
		return bankCardEntity;

	}

	public static MileageEntity parseMileage(String jsonStr) {
		MileageEntity mileage;
		Gson gsonParse = new Gson();
		mileage = gsonParse.fromJson(jsonStr, MileageEntity.class);
		return mileage;

	}

	public static InfolistEntity parseInfolist(String jsonStr) {
		InfolistEntity infolist;
		Gson gsonParse = new Gson();
		infolist = gsonParse.fromJson(jsonStr, InfolistEntity.class);
		return infolist;
	}

	/**
	 * Same pattern as the other methods, targeting PayVipEntity.
	 */
	public static PayVipEntity parseVip(String jsonStr) {
		PayVipEntity vipEntity;
		Gson gsonParse = new Gson();
		vipEntity = gsonParse.fromJson(jsonStr, PayVipEntity.class);
		return vipEntity;
	}

	/**
	 * Same pattern as the other methods, targeting InsuranceEntity.
	 */
	public static InsuranceEntity parseInsurance(String jsonStr) {
		InsuranceEntity insuranceEntity;
		Gson gsonParse = new Gson();
		insuranceEntity = gsonParse.fromJson(jsonStr, InsuranceEntity.class);
		return insuranceEntity;

	}
}
