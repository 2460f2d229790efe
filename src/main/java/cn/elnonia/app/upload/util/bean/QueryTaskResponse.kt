package cn.elnonia.app.upload.util.bean

import cn.elnonia.app.service.vo.BaseResponseV2

/**
 * Answer of addPadTaskByJiGuang: the tasks created, one per device.
 */
class QueryTaskResponse : BaseResponseV2<List<Task>>()
