package cn.elnonia.app.helper

import cn.elnonia.app.service.vo.CvmStatusConfig
import com.google.gson.reflect.TypeToken

// Gson type for the cached status config list
class CvmStatusConfigListType : TypeToken<List<CvmStatusConfig>>()
