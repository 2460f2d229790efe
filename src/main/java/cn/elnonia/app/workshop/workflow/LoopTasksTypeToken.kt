/*
 * Gson type token that deserializes a JSON array into a List<String>.
 */
package cn.elnonia.app.workshop.workflow

import com.google.gson.reflect.TypeToken

class LoopTasksTypeToken : TypeToken<List<String>>()
