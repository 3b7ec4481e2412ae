/*
 * Turns JSON replies from the server and from login providers into flat String-keyed maps that
 * callers read by key. Most methods follow one pattern. They read "code" and "desc", and only when
 * code is 1 do they read the payload, often passing a nested array or object to the shared Gson
 * instance with a TypeToken subclass so list elements come back as entity objects. Only
 * JSONException is caught. Gson and number-parsing errors are unchecked and leave the method.
 * "code" stays 0 when it cannot be read, and it is stored after the try. So a failure after a
 * successful read still reports 1, with part of the payload absent.
 */
package com.cynetix.haigou.json;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.google.gson.Gson;
import com.cynetix.haigou.entity.Comment;
import com.cynetix.haigou.entity.Discount;
import com.cynetix.haigou.entity.Order;
import com.cynetix.haigou.entity.OrderRefund;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.entity.StockMsg;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.entity.UserAddress;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser {
	
	/**
	 * One Gson instance, reused by toJson and by every Gson-based parse method below rather than
	 * built on each call.
	 */
	private static Gson gson = new Gson();
	
	
	/**
	 * Serializes any object with the shared Gson, using its default field mapping with no
	 * registered adapters.
	 */
	public static String toJson(Object object) {
		return gson.toJson(object);
	}
	
	
	 /**
	  * Reads only the common envelope. {"code":1,"desc":"ok"} gives {code=1, desc=ok}. A reply
	  * lacking "code" gives {code=0} with no desc, because desc is read after code in the same try
	  * and the exception is dropped silently.
	  */
	 public static Map<String, Object> parseBaseResponse(JSONObject jsonObj) {
	        int errorCode = 0;
	        Map<String, Object> map = new HashMap<String, Object>();
	        try {
	            errorCode = jsonObj.getInt("code");
	            map.put("desc",jsonObj.getString("desc"));
	        } catch (JSONException e) {
	        }
	        // Stored outside the try, so "code" is in the map on every normal return, as 0 when it
	        // could not be read.
	        map.put("code", errorCode);
	        return map;
	    }
	
	 
	 /**
	  * Like parseBaseResponse, but also returns points earned and a message; on code 1 both
	  * addPoint and message are expected in the reply.
	  */
	 public static Map<String, Object> parseWithPoints(JSONObject jsonObj) {
		 int errorCode = 0;
		 Map<String, Object> map = new HashMap<String, Object>();
		 String message = null;
		 int addPoint = 0;
		 try {
			 // Logs the whole reply at error level before anything is read, so it shows in logcat
			 // even when parsing then fails.
			 Log.e("返回的json","responseJson="+jsonObj);
			 errorCode = jsonObj.getInt("code");
			 map.put("desc",jsonObj.getString("desc"));
			 if (errorCode==1) {
				 addPoint=jsonObj.getInt("addPoint");
				 message=jsonObj.getString("message");
			}
		 } catch (JSONException e) {
		 }
		 // Unlike most parsers here, message and addPoint are put on every return, defaulting to
		 // null and 0 unless they were read, so callers can read them without a containsKey check.
		 map.put("code", errorCode);
		 map.put("message", message);
		 map.put("addPoint", addPoint);
		 return map;
	 }


	/**
	 * Adds the integer "grade" on code 1; a missing grade is printed, and the map keeps only code
	 * and desc.
	 */
	public static Map<String,Object> parseGrade(JSONObject jsonObj){
		int errorCode=0;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			errorCode=jsonObj.getInt("code");
			map.put("desc",jsonObj.getString("desc"));
			if (errorCode == 1) {
				 map.put("grade",jsonObj.getInt("grade"));
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		map.put("code", errorCode);
		return map;
	}
	

	/**
	 * Returns the top-level "stockMsg" array, decoded as StockMsg objects, under the same key when
	 * code is 1.
	 */
	public static Map<String,Object> parseStockMsg(JSONObject jsonObj){
		int errorCode=0;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			errorCode=jsonObj.getInt("code");
			map.put("desc",jsonObj.getString("desc"));
			if (errorCode == 1) {
				JSONArray jsonArray=jsonObj.getJSONArray("stockMsg");
				 Type type = new StockMsgListToken().getType();
				 ArrayList<StockMsg> stockMsgList = gson.fromJson(jsonArray.toString(), type);
				 map.put("stockMsg",stockMsgList);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		map.put("code", errorCode);
		return map;
	}
	
	/**
	 * On code 1, reads the required "addPoint" and then the optional "result" payload as a User.
	 * If addPoint is absent, the exception skips the user too, so "user" is missing even though
	 * code is 1.
	 */
	public static Map<String, Object> parseUser(JSONObject jsonObj) {
        int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();
       
        try {
        	errorCode = jsonObj.getInt("code");
        	map.put("desc",jsonObj.getString("desc"));
            if (errorCode == 1) {
        	   map.put("addPoint",jsonObj.getInt("addPoint"));
               // A code-1 reply without result yields code, desc and addPoint but no "user" key.
               if (jsonObj.has("result")) {
            	   String result = jsonObj.getString("result");
                   User user = gson.fromJson(result, User.class);
                   map.put("user",user);
			   }
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
    }
	
	/**
	 * Unpacks one page of products from "result": the paging fields, plus rows decoded as Product
	 * objects under "productList".
	 */
	public static Map<String, Object> parsePagedProducts(JSONObject jsonObj) {
		int errorCode = 0;
		Map<String, Object> map = new HashMap<String, Object>();

		try {
			errorCode = jsonObj.getInt("code");
			map.put("desc", jsonObj.getString("desc"));
			if (errorCode == 1) {
				JSONObject result = jsonObj.getJSONObject("result");
				// All paging fields are read into locals before any put, so if one is missing,
				// neither they nor productList reach the map.
				int pageNo = result.getInt("pageNo");
				int pageSize = result.getInt("pageSize");
				int totalCount = result.getInt("totalCount");
				boolean autoCount = result.getBoolean("autoCount");
				String order = result.getString("order");
				JSONArray rows = result.getJSONArray("rows");
				Type type = new ProductListToken().getType();
				List<Product> productList = gson.fromJson(rows.toString(), type);
				map.put("pageNo", pageNo);
				map.put("pageSize", pageSize);
				map.put("totalCount", totalCount);
				map.put("autoCount", autoCount);
				map.put("order", order);
				map.put("productList", productList);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("code", errorCode);

		return map;
	}
	
	/**
	 * Builds the home feed. It merges the result list with fiveProducts at the slots named by
	 * positionRule, and also returns specialOffer, an adjusted specialOfferRule and the trumpet
	 * list. Keys are put as they are read, so a field missing later on leaves the earlier keys in
	 * place.
	 */
	public static Map<String, Object> parseProductHome(JSONObject jsonObj) {
		int errorCode = 0;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			errorCode = jsonObj.getInt("code");
			map.put("desc", jsonObj.getString("desc"));
			if (errorCode == 1) {
				List<Product> productList=new ArrayList<Product>();
				Type type = new ProductListToken().getType();
				// Both lists use the same element type; fiveProducts supplies the items placed at
				// the fixed slots.
				List<Product> resultProducts = gson.fromJson(jsonObj.getJSONArray("result").toString(), type);
				List<Product> fiveProducts = gson.fromJson(jsonObj.getJSONArray("fiveProducts").toString(), type);
				// 获取特惠规则
				Type specialOfferType = new SpecialofferListToken().getType();
				List specialOffer = gson.fromJson(jsonObj.getJSONArray("specialOffer").toString(), specialOfferType);
				map.put("specialOffer", specialOffer);
				// specialOfferRule is returned one lower than sent, and set to -1 first when there
				// are no offers. A rule of 3 with offers becomes 2, while any rule with an empty
				// or null offer list becomes -2.
				int specialOfferRule = jsonObj.getInt("specialOfferRule");
				if(specialOffer == null || specialOffer.size() == 0){
					specialOfferRule = -1;
				}
				specialOfferRule--;
				map.put("specialOfferRule", specialOfferRule);
				
				
				// positionRule is a "|"-separated list of 1-based slots; for example "2|4" gives
				// positionInts {1, 3}. Each entry must parse as an integer. Integer.parseInt
				// throws NumberFormatException, which is not a JSONException and leaves this
				// method. An empty or null rule (no recommended products) gives no slots.
				String positionRule=jsonObj.getString("positionRule");
				String[] positionParts=new String[0];
				if (positionRule.length()>0&&!jsonObj.isNull("positionRule")) {
					positionParts=positionRule.split("\\|");
				}
				int[] positionInts=new int[positionParts.length];
				for (int i = 0; i < positionParts.length; i++) {
					positionInts[i]=Integer.parseInt(positionParts[i])-1;
				}
				// totalSize counts both lists, so each item of each list gets a slot: 4 result
				// items and 2 fiveProducts give 6 slots.
				int totalSize=0;
					if (resultProducts !=null) {
						totalSize+=resultProducts.size();
					}
					if (fiveProducts !=null) {
						totalSize+=fiveProducts.size();
					}
				int resultIndex=0;
				int fiveIndex=0;
				// 在positionRule指定的位置放入fiveProducts中的商品，其余位置依次放入result中的商品
				for(int i = 0;i<totalSize;i++){
					// Slots are consumed front to back, so positionInts must ascend. With
					// positionRule "2|4" (slots 1 and 3), result r0..r3 and fiveProducts f0,f1,
					// the loop places i=0 r0, i=1 f0, i=2 r1, i=3 f1, i=4 r2, i=5 r3. Once
					// fiveIndex reaches positionInts.length, every remaining slot takes the next
					// result item.
					if (fiveIndex<positionInts.length&&i==positionInts[fiveIndex]) {
						productList.add(fiveProducts.get(fiveIndex));
						fiveIndex++;
					}else {
						productList.add(resultProducts.get(resultIndex));
						resultIndex++;
					}
				}
				map.put("productList", productList);

				//获取小号列表
				JSONArray trumpet = jsonObj.getJSONArray("trumpet");
				// The trumpet array is decoded with the same token as specialOffer and stored
				// under "trumpet".
				Type trumpetType = new SpecialofferListToken().getType();
				List trumpetList = gson.fromJson(trumpet.toString(), trumpetType);
				map.put("trumpet",trumpetList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		map.put("code", errorCode);
		return map;
	}
	
	/**
	 * Returns the server-issued "cartId" as a string on code 1.
	 */
	public static  Map<String, Object> parseCartId(JSONObject jsonObj) {
		int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            errorCode = jsonObj.getInt("code");
            map.put("desc",jsonObj.getString("desc"));
            if (errorCode == 1) {
                map.put("cartId",jsonObj.getString("cartId"));
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
	}
	
	
	/**
	 * On code 1, needs both "result" (the cart rows) and the top-level "stockMsg" array. cartList
	 * is put first, so a missing stockMsg leaves cartList in the map without stockMsg.
	 */
	public static Map<String, Object> parseCartList(JSONObject jsonObj) {
        int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        
        try {
        	errorCode = jsonObj.getInt("code");
            map.put("desc",jsonObj.getString("desc"));
            if (errorCode == 1) {
            	String result = jsonObj.getString("result");
                Type type = new CartListToken().getType();
                List cartList = gson.fromJson(result, type);
            	map.put("cartList", cartList);
            	JSONArray jsonArray=jsonObj.getJSONArray("stockMsg");
				Type stockMsgListType = new StockMsgListToken().getType();
				ArrayList<StockMsg> stockMsgList=gson.fromJson(jsonArray.toString(),stockMsgListType);
            	map.put("stockMsg", stockMsgList);
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
    }

	/**
	 * Reads favorites, then addresses, from one reply. Each is put right after decoding, so if
	 * addresses is missing the map still holds favoriteList.
	 */
	public static Map<String, Object> parseFavoritesAndAddresses(
			JSONObject jsonObj) {
		 int errorCode = 0;
	        Map<String, Object> map = new HashMap<String, Object>();
	        
	        try {
	        	errorCode = jsonObj.getInt("code");
	            map.put("desc",jsonObj.getString("desc"));
	            if (errorCode == 1) {
	            	String favorites = jsonObj.getString("favorites");
	                Type favoriteListType = new FavoriteListToken().getType();
	                List favoriteList = gson.fromJson(favorites, favoriteListType);
	            	map.put("favoriteList", favoriteList);
	            	String addresses = jsonObj.getString("addresses");
	                Type addressListType = new UserAddressListToken().getType();
	                List<UserAddress> addressList = gson.fromJson(addresses, addressListType);
	            	map.put("addressList", addressList);
	            }
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        }
	        map.put("code", errorCode);
	        return map;
	}
	
	/**
	 * Returns the "addressId" string on code 1.
	 */
	public static Map<String, Object> parseAddressId(JSONObject jsonObj) {
        int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        
        try {
        	errorCode = jsonObj.getInt("code");
        	map.put("desc",jsonObj.getString("desc"));
            if (errorCode == 1) {
            	map.put("addressId",jsonObj.getString("addressId"));
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
    }
	
	/**
	 * Decodes the "result" array as UserAddress objects under "addressList".
	 */
	public static Map<String, Object> parseAddressList(JSONObject jsonObj) {
        int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        
        try {
        	errorCode = jsonObj.getInt("code");
            map.put("desc",jsonObj.getString("desc"));
            if (errorCode == 1) {
            	String result = jsonObj.getString("result");
                Type type = new UserAddressListToken().getType();
                List<UserAddress> addressList = gson.fromJson(result, type);
            	map.put("addressList", addressList);
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
    }
	
	/**
	 * On code 1, returns orderGuid and orderNo. orderGuid is put first, so a reply lacking orderNo
	 * yields orderGuid alone.
	 */
	public static Map<String, Object> parseOrderIds(JSONObject jsonObj) {
        int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        
        try {
        	errorCode = jsonObj.getInt("code");
        	map.put("desc",jsonObj.getString("desc"));
            if (errorCode == 1) {
            	map.put("orderGuid",jsonObj.getString("orderGuid"));
            	map.put("orderNo",jsonObj.getString("orderNo"));
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
    }
	
	/**
	 * Same paging layout as parsePagedProducts, with rows decoded as Order objects under
	 * "orderList"; the paging fields again reach the map all together or not at all.
	 */
	public static Map<String, Object> parseOrderPage(JSONObject jsonObj) {
        int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();

        try {
            errorCode = jsonObj.getInt("code");
            map.put("desc", jsonObj.getString("desc"));
            if (errorCode == 1) {
                JSONObject result = jsonObj.getJSONObject("result");
                int pageNo = result.getInt("pageNo");
                int pageSize = result.getInt("pageSize");
                int totalCount = result.getInt("totalCount");
                boolean autoCount = result.getBoolean("autoCount");
                String order = result.getString("order");
                JSONArray rows = result.getJSONArray("rows");
    			Type type = new OrderListType().getType();
    			List<Order> orderList = gson.fromJson(rows.toString(), type);
    			map.put("pageNo", pageNo);
                map.put("pageSize", pageSize);
                map.put("totalCount", totalCount);
                map.put("autoCount", autoCount);
                map.put("order", order);
    			map.put("orderList", orderList);
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
    }
	
	/**
	 * Decodes the "result" array into Discount objects under "discountList".
	 */
	public static Map<String, Object> parseDiscountList(JSONObject jsonObj) {
        int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        
        try {
        	errorCode = jsonObj.getInt("code");
        	map.put("desc",jsonObj.getString("desc"));
            if (errorCode == 1) {
            	JSONArray result = jsonObj.getJSONArray("result");
                Type type = new DiscountListToken().getType();
                List<Discount> discountList = gson.fromJson(result.toString(), type);
                map.put("discountList", discountList);
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
    }
	
	/**
	 * Decodes the "result" object into one Order stored under "order".
	 */
	public static Map<String, Object> parseOrder(JSONObject jsonObj) {
        int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        
        try {
        	errorCode = jsonObj.getInt("code");
        	map.put("desc",jsonObj.getString("desc"));
            if (errorCode == 1) {
            	JSONObject result = jsonObj.getJSONObject("result");
            	Order order = gson.fromJson(result.toString(), Order.class);
            	map.put("order", order);
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
    }
	
	/**
	 * Returns a comment page plus a rating summary. The four scores come from the top level of the
	 * reply, beside result, while the paging fields and rows come from inside result. All are read
	 * before any put, so one missing field drops every payload key.
	 */
	public static Map<String, Object> parseCommentPage(JSONObject jsonObj) {
        int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();

        try {
            errorCode = jsonObj.getInt("code");
            map.put("desc", jsonObj.getString("desc"));
            if (errorCode == 1) {
                JSONObject result = jsonObj.getJSONObject("result");
                double deliciousScore = jsonObj.getDouble("deliciousScore");
                double logistics = jsonObj.getDouble("logistics");
                double priceScore = jsonObj.getDouble("priceScore");
                double score = jsonObj.getDouble("score");
                int pageNo = result.getInt("pageNo");
                int pageSize = result.getInt("pageSize");
                int totalCount = result.getInt("totalCount");
                boolean autoCount = result.getBoolean("autoCount");
                String order = result.getString("order");
                JSONArray rows = result.getJSONArray("rows");
    			Type type = new CommentListType().getType();
    			List<Comment> commentList = gson.fromJson(rows.toString(), type);
    			map.put("pageNo", pageNo);
                map.put("pageSize", pageSize);
                map.put("totalCount", totalCount);
                map.put("autoCount", autoCount);
                map.put("order", order);
    			map.put("commentList", commentList);
    			map.put("deliciousScore", deliciousScore);
    			map.put("logistics", logistics);
    			map.put("priceScore", priceScore);
    			map.put("score", score);
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
    }
	
	/**
	 * Tracking items come from result when it has "items"; the ERPMessage list comes from the top
	 * level.
	 */
	public static Map<String, Object> parseLogisticsInfo(JSONObject jsonObj) {
        int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        List items=null;
        List ERPMessage=null;
        String logisticsNo = null,expressCompany = null,expressCode=null;
        try {
        	errorCode = jsonObj.getInt("code");
        	map.put("desc",jsonObj.getString("desc"));
            if (errorCode == 1) {
            	JSONObject result = jsonObj.getJSONObject("result");
                // Without "items", the tracking fields stay null; logisticsNo, expressCompany and
                // expressCode are read only together with items.
                if (result.has("items")) {
					JSONArray itemsArray=result.getJSONArray("items");
					Type type = new TransInfoItemListToken().getType();
					items = gson.fromJson(itemsArray.toString(), type);
					logisticsNo = result.getString("logisticsNo");
					expressCompany=result.getString("expressCompany");
					expressCode=result.getString("expressCode");
				}
    			JSONArray jsonArray = jsonObj.getJSONArray("ERPMessage");
    			Type type = new OrderServiceListToken().getType();
    			ERPMessage = gson.fromJson(jsonArray.toString(), type);
                // These five keys are put only after ERPMessage decodes; any key with no data from
                // result holds null rather than being absent.
                map.put("items", items);
                map.put("ERPMessage", ERPMessage);
                map.put("logisticsNo", logisticsNo);
                map.put("expressCompany", expressCompany);
                map.put("expressCode", expressCode);
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
    }
	
	/**
	 * Reads a WeChat OAuth token reply, which has no code/desc envelope. All six fields are read
	 * before any put, so the map is either complete or empty.
	 */
	public static Map<String, Object> parseWechatToken(JSONObject jsonObj) {
        Map<String, Object> map = new HashMap<String, Object>();
        
        try {
        	String openid = jsonObj.getString("openid");
        	String access_token = jsonObj.getString("access_token");
        	String refresh_token = jsonObj.getString("refresh_token");
        	int expires_in = jsonObj.getInt("expires_in");
        	String scope = jsonObj.getString("scope");
        	String unionid = jsonObj.getString("unionid");
        	map.put("openid", openid);
        	map.put("access_token", access_token);
        	map.put("refresh_token", refresh_token);
        	map.put("expires_in", expires_in);
        	map.put("scope", scope);
        	map.put("unionid", unionid);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return map;
    }
	
	/**
	 * Returns the WeChat user profile: nickname, headimgurl and the integer sex. All three are
	 * read first, so all or none reach the map.
	 */
	public static Map<String, Object> parseWechatUser(JSONObject jsonObj) {
        Map<String, Object> map = new HashMap<String, Object>();
        
        try {
        	String nickname = jsonObj.getString("nickname");
        	String headimgurl = jsonObj.getString("headimgurl");
        	int sex = jsonObj.getInt("sex");
        	map.put("nickname", nickname);
        	map.put("headimgurl", headimgurl);
        	map.put("sex", sex);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return map;
    }
	
	/**
	 * On code 1, stores the number at "result" under the key "postage" as a Double.
	 */
	public static Map<String, Object> parsePostage(JSONObject jsonObj) {
        int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        
        try {
        	errorCode = jsonObj.getInt("code");
        	map.put("desc",jsonObj.getString("desc"));
            if (errorCode == 1) {
            	map.put("postage",jsonObj.getDouble("result"));
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
    }
	
	/**
	 * Keeps the Weibo profile fields under their reply names; the map is empty if any of the three
	 * is missing.
	 */
	public static Map<String, Object> parseWeiboUser(JSONObject jsonObj) {
        Map<String, Object> map = new HashMap<String, Object>();
        
        try {
        	String screenName = jsonObj.getString("screen_name");
        	String profileImageUrl = jsonObj.getString("profile_image_url");
        	String gender = jsonObj.getString("gender");
        	map.put("screen_name", screenName);
        	map.put("profile_image_url", profileImageUrl);
        	map.put("gender", gender);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return map;
    }
	
	/**
	 * Returns the QQ profile fields nickname, figureurl_qq_2 and gender, all or none.
	 */
	public static Map<String, Object> parseQqUser(JSONObject jsonObj) {
        Map<String, Object> map = new HashMap<String, Object>();
        
        try {
        	String nickname = jsonObj.getString("nickname");
        	String figureurl_qq_2 = jsonObj.getString("figureurl_qq_2");
        	String gender = jsonObj.getString("gender");
        	map.put("nickname", nickname);
        	map.put("figureurl_qq_2", figureurl_qq_2);
        	map.put("gender", gender);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return map;
    }
	
	/**
	 * On code 1, copies six fields of the result object. All are read first, so the map holds all
	 * of them or none.
	 */
	public static Map<String, Object> parseUpdateInfo(JSONObject jsonObj) {
        int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        
        try {
        	errorCode = jsonObj.getInt("code");
        	map.put("desc",jsonObj.getString("desc"));
            if (errorCode == 1) {
				JSONObject result = jsonObj.getJSONObject("result");
				int id = result.getInt("id");
				String version = result.getString("version");
				String message = result.getString("message");
				String address = result.getString("address");
				boolean keepOldAlive = result.getBoolean("keepOldAlive");
				String updatedDate = result.getString("updatedDate");
            	map.put("id",id);
            	map.put("version",version);
            	map.put("message",message);
            	map.put("address",address);
            	map.put("keepOldAlive",keepOldAlive);
            	map.put("updatedDate",updatedDate);
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
    }
	
	/**
	 * Returns the "url" string on code 1.
	 */
	public static Map<String, Object> parseUrl(JSONObject jsonObj) {
        int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        
        try {
        	errorCode = jsonObj.getInt("code");
        	map.put("desc", jsonObj.getString("desc"));
            if (errorCode == 1) {
            	map.put("url", jsonObj.getString("url"));
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
    }

	/**
	 * On code 1, returns shoppingPoint and amountPoint; both are read before putting, so they
	 * appear together or not at all.
	 */
	public static Map<String, Object> parsePointsInfo(JSONObject jsonObj) {
		int errorCode = 0;
		Map<String, Object> map = new HashMap<String, Object>();

		try {
			errorCode = jsonObj.getInt("code");
			map.put("desc", jsonObj.getString("desc"));
			if (errorCode == 1) {
				int shoppingPoint = jsonObj.getInt("shoppingPoint");
				int amountPoint = jsonObj.getInt("amountPoint");
				map.put("shoppingPoint", shoppingPoint);
				map.put("amountPoint", amountPoint);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("code", errorCode);
		return map;
	}
	
	/**
	 * Decodes the "result" array as a list of string-to-string maps under "channelList", with no
	 * entity class.
	 */
	public static Map<String, Object> parseChannelList(JSONObject jsonObj) {
        int errorCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        
        try {
        	errorCode = jsonObj.getInt("code");
        	map.put("desc", jsonObj.getString("desc"));
            if (errorCode == 1) {
            	JSONArray result = jsonObj.getJSONArray("result");
				Type type = new StringMapListToken().getType();
				List<Map<String, String>> channelList = gson.fromJson(result.toString(), type);
				map.put("channelList",channelList);
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        map.put("code", errorCode);
        return map;
    }

	/**
	 * Reads a special offer detail. specialOffer and postage come from result, while stockMsg,
	 * discounts, offerReward and offerTime come from the top level. Each key is put right after it
	 * is read, so a missing field keeps the keys before it and drops those after.
	 */
	public static Map<String, Object> parseSpecialOfferDetail(JSONObject jsonObj) {
		int errorCode = 0;
		Map<String, Object> map = new HashMap<String, Object>();

		try {
			errorCode = jsonObj.getInt("code");
			map.put("desc", jsonObj.getString("desc"));
			if (errorCode == 1) {
				JSONObject result = jsonObj.getJSONObject("result");
				JSONArray jsonArray= result.getJSONArray("specialOffer");
				Type type = new SpecialofferListToken().getType();
				List specialofferList = gson.fromJson(jsonArray.toString(), type);
				map.put("specialofferList", specialofferList);
				JSONArray stockMsg = jsonObj.getJSONArray("stockMsg");
				Type stockMsgListType = new StockMsgListToken().getType();
				ArrayList<StockMsg> stockMsgList = gson.fromJson(stockMsg.toString(), stockMsgListType);
				map.put("stockMsg",stockMsgList);
				JSONArray discounts = jsonObj.getJSONArray("discounts");
				Type discountListType = new DiscountListToken().getType();
				ArrayList<Discount> discountList = gson.fromJson(discounts.toString(), discountListType);
				map.put("discounts",discountList);
				Double postage = result.getDouble("postage");
				map.put("postage",postage);
				JSONArray offerReward = jsonObj.getJSONArray("offerReward");
				Type offerRewardListType = new OfferRewardListToken().getType();
				ArrayList offerRewards = gson.fromJson(offerReward.toString(), offerRewardListType);
				map.put("offerReward",offerRewards);
				// offerTime is kept as the raw string from the reply.
				map.put("offerTime",jsonObj.getString("offerTime"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("code", errorCode);
		return map;
	}
	/**
	 * On code 1, returns invitationCode and invitationCount, both read as strings and put
	 * together.
	 */
	public static Map<String, Object> parseInvitation(JSONObject jsonObj) {
		int errorCode = 0;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			errorCode = jsonObj.getInt("code");
			map.put("desc", jsonObj.getString("desc"));
			if (errorCode == 1) {
				String invitationCode = jsonObj.getString("invitationCode");
				String invitationCount = jsonObj.getString("invitationCount");
				map.put("invitationCode", invitationCode);
				map.put("invitationCount", invitationCount);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		map.put("code", errorCode);
		return map;
	}

	/**
	 * Decodes the result object into one OrderRefund under "orderRefund".
	 */
	public static Map<String, Object> parseOrderRefund(JSONObject jsonObj) {
		int errorCode = 0;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			errorCode = jsonObj.getInt("code");
			map.put("desc",jsonObj.getString("desc"));
			if (errorCode == 1) {
				JSONObject result = jsonObj.getJSONObject("result");
				OrderRefund orderRefund = gson.fromJson(result.toString(), OrderRefund.class);
				map.put("orderRefund",orderRefund);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("code", errorCode);
		return map;
	}

	/**
	 * The offer list is read from "result".
	 */
	public static Map<String, Object> parseSpecialOfferList(JSONObject jsonObj) {
		// Stores the decoded result array under "specialofferList", the same key
		// parseSpecialOfferDetail uses.
		int errorCode = 0;
		Map<String, Object> map = new HashMap<String, Object>();

		try {
			errorCode = jsonObj.getInt("code");
			map.put("desc",jsonObj.getString("desc"));
			if (errorCode == 1) {
				JSONArray jsonArray= jsonObj.getJSONArray("result");
				Type type = new SpecialofferListToken().getType();
				List specialofferList=gson.fromJson(jsonArray.toString(), type);
				map.put("specialofferList",specialofferList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("code", errorCode);
		return map;
	}

	/**
	 * Decodes the result object into one Product under "product".
	 */
	public static Map<String, Object> parseProduct(JSONObject jsonObj) {
		int errorCode = 0;
		Map<String, Object> map = new HashMap<String, Object>();

		try {
			errorCode = jsonObj.getInt("code");
			map.put("desc",jsonObj.getString("desc"));
			if (errorCode == 1) {
				JSONObject result = jsonObj.getJSONObject("result");
				Product product=gson.fromJson(result.toString(),Product.class);
				map.put("product",product);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("code", errorCode);
		return map;
	}
	/**
	 * Parses a raw message string holding an action number, a title and a message. Unlike the
	 * other methods, it takes text rather than a JSONObject and returns an ArrayMap.
	 */
	public static ArrayMap<String, Object> parseActionMessage(String str){
		ArrayMap<String, Object> map = new ArrayMap<String, Object>();
		try {
			JSONObject jsonObj=new JSONObject(str);
			int	action=jsonObj.getInt("action");
			String title=jsonObj.getString("title");
			String message=jsonObj.getString("message");
			map.put("action",action);
			map.put("title",title);
			map.put("message",message);
			// Only action 101 carries extras. Its three fields are read before any is put, so they
			// are added together or not at all; any other action keeps just action, title and
			// message.
			switch (action){
				case 101:
					String specialofferUrl=jsonObj.getString("specialofferUrl");
					String specialofferName=jsonObj.getString("specialofferName");
					String specialofferShareContent=jsonObj.getString("specialofferShareContent");
					map.put("specialofferUrl",specialofferUrl);
					map.put("specialofferName",specialofferName);
					map.put("specialofferShareContent",specialofferShareContent);
					break;
			}
		}catch (JSONException e){
		}
		// code is set to 1 on every return, even when the string failed to parse and the map holds
		// nothing else.
		map.put("code",1);
		return map;
	}
}
