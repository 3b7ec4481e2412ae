/*
 * Lets Gson deserialize a JSON array into a typed List<Comment>.
 */
package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.Comment;

import java.util.List;

final class CommentListType extends TypeToken<List<Comment>>{

}
