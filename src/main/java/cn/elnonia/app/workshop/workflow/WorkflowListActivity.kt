/*
 * Forwards straight to MainActivity and closes itself; start() launches it from any Context.
 */
package cn.elnonia.app.workshop.workflow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.elnonia.app.MainActivity

class WorkflowListActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 工作流列表已并入 MainActivity，跳转后关闭自身
        MainActivity.startMainActivityActivity(this, 1)
        finish()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, WorkflowListActivity::class.java)
            // NEW_TASK lets start() be called with a non-Activity Context such as the application
            // context, which Android otherwise refuses for startActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
