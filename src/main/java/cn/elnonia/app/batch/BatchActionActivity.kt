/*
 * Lets the user pick apps installed on a set of cloud instances and then start, force-stop or
 * uninstall them with one batch request. startSelf puts the operation type and instance list into
 * the Intent, and setUp reads them back and sets the titles. It then calls initData to load the
 * apps for the instances' pad codes, initClick to wire the confirm and select-all buttons, and
 * initSearch to filter by name. Selection lives only in each GetAppsResponse's selected flag
 * inside appList, and the count label and select-all icon are always recomputed from those flags.
 * When a batch call succeeds, an event string for the operation is posted on the global bus and
 * the screen closes.
 */
package cn.elnonia.app.batch

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityBatchActionBinding
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BatchAppsReq
import cn.elnonia.app.service.vo.GetAppsReq
import cn.elnonia.app.service.vo.GetAppsResponse
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.galtator.bean.cvm.CloudVM
import com.britenia.ability.foundation.message.eventbus.EventMessage
import com.britenia.ability.foundation.message.eventbus.GlobalEventBus
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 批量应用相关的操作
 */
class BatchActionActivity : BaseCompatActivity<ActivityBatchActionBinding>() {
    companion object {

        /**
         * 批量相关功能页面
         * @param type 操作类型， 10 开启应用；  11 停止应用；  其它值为 卸载应用
         */
        @JvmStatic
        fun startSelf(context: Context, type: Int, cvmList: ArrayList<CloudVM>? = null) {
            // The extra keys "type" and "list" must match the reads in setUp; a null instance list
            // is accepted.
            Intent(context, BatchActionActivity::class.java).apply {
                putExtra("type", type)
                putParcelableArrayListExtra("list", cvmList)
            }.run {
                context.startActivity(this)
            }
        }

    }

    /**
     * Stays null until the fetch returns a non-empty list, so a failed or empty load leaves the
     * confirm button showing the select-first toast.
     */
    var appList: List<GetAppsResponse>? = null        //当前列表中的所有应用
    var cvmList: ArrayList<CloudVM>? = null      //要关联的实例列表

    /**
     * Filled only when confirm is tapped; the item click handler uses a local of the same name,
     * not this field.
     */
    var chooseList: List<GetAppsResponse>? = null     //当前选中的应用列表
    /**
     * Null while the search box is empty; filter keeps the same objects as appList, so toggling an
     * item shown here also changes it in appList.
     */
    private var searchList: List<GetAppsResponse>? = null     //当前搜索的列表

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityBatchActionBinding {
        return ActivityBatchActionBinding.inflate(LayoutInflater.from(this))
    }

    //操作类型。 10 开启应用；  11 停止应用；  其它值为 卸载应用
    var type = 10

    /**
     * Created with the activity but attached to rvApps only after data arrives.
     */
    val batchAppAdapter = BatchAppAdapter(this)

    override fun setUp(savedInstanceState: Bundle?) {
        // With no "type" extra the screen acts as start apps.
        type = intent.getIntExtra("type", 10)
        cvmList = intent.getParcelableArrayListExtra("list")

        mBinding.statusBarSpacer.run {
            val params = layoutParams as ConstraintLayout.LayoutParams
            // Pushes the content down by the status bar height.
            params.height = BarUtils.getStatusBarHeight()
            layoutParams = params
        }
        mBinding.iconBackIcon.click {
            finish()
        }
        // Stays disabled until a non-empty app list has loaded.
        mBinding.cbChooseAll.isEnabled = false

        when (type) {
            10 -> {
                mBinding.titleText.text = resources.getString(R.string.start_app)
                mBinding.tvSure.text = resources.getString(R.string.confirm_start)
            }

            11 -> {
                mBinding.titleText.text = resources.getString(R.string.stop_app)
                mBinding.tvSure.text = resources.getString(R.string.confirm_stop)
            }

            else -> {
                mBinding.titleText.text = resources.getString(R.string.uninstall_app)
                mBinding.tvSure.text = resources.getString(R.string.confirm_uninstall)
            }
        }

        initData()
        initClick()
        initSearch()

    }

    /**
     * 初始化应用列表
     */
    private fun initData() {
        // mapNotNull drops instances without a padCode; the whole list is null when no instances
        // were passed.
        val padCodeList = cvmList?.mapNotNull { it.padCode }

        lifecycleScope.launch(Dispatchers.IO) {
            // The request runs on the IO dispatcher and only the view updates switch to Main; a
            // failed result does nothing and shows no message.
            val result = httpCall2(false) { getListInstalledApp(GetAppsReq(padCodeList)) }

            if (result.isOk()) {
                withContext(Dispatchers.Main) {
                    if (result.data.isNullOrEmpty()) {
                        return@withContext
                    }

                    appList = result.data
                    mBinding.cbChooseAll.isEnabled = true

                    mBinding.rvApps.adapter = batchAppAdapter
                    // Both the checkbox and the whole row toggle the item, and the counter is
                    // counted over the full appList, not the search results, e.g. 2 of 5 selected
                    // shows "(2/5)".
                    batchAppAdapter.setOnItemChildClickListener { adapter, view, position ->
                        val data = adapter.getItem(position) as GetAppsResponse
                        when (view.id) {
                            R.id.cb_choose, R.id.ll_main -> {
                                data.selected = !data.selected

                                batchAppAdapter.notifyItemChanged(position)
                                val chooseList = appList?.filter { it.selected }
                                if (!chooseList.isNullOrEmpty()) {
                                    mBinding.tvCount.visible()
                                    setColorfulText()
                                } else {
                                    mBinding.tvCount.gone()
                                }

                                updateChooseAllIcon()
                            }
                        }
                    }

                    batchAppAdapter.setList(appList)

                    // The icon reflects whatever selected flags came back with the data.
                    updateChooseAllIcon()
                }

            }

        }

    }

    /**
     * 全选/全不选图标的设置
     */
    fun updateChooseAllIcon() {
        if (appList.isNullOrEmpty()) {
            mBinding.cbChooseAll.setImageResource(R.drawable.ic_group_manage_checkbox_unselected_16dp)
            return
        }

        val count = appList?.count { it.selected }
        // Counts over the full list even while searching, e.g. 3 apps with 3 selected gives the
        // selected icon, and 2 of 3 gives the unselected one.
        if (appList?.size == count) {
            mBinding.cbChooseAll.setImageResource(R.drawable.ic_group_manage_checkbox_selected_16dp)
        } else {
            mBinding.cbChooseAll.setImageResource(R.drawable.ic_group_manage_checkbox_unselected_16dp)
        }
    }

    /**
     * 设置选中数量的计数
     */
    fun setColorfulText() {
        val textA = appList?.count { it.selected }.toString()
        val textB = appList?.size.toString()

        val colorA = Color.parseColor("#BD4328")
        val colorB = Color.parseColor("#333640")

        // Builds "(selected/total)" with only the two numbers colored; for "(2/5)" the first span
        // covers index 1 to 2 and the second covers index 3 to 4.
        val spannableString = SpannableStringBuilder().apply {
            append("(")

            val start = length
            append(textA)
            setSpan(ForegroundColorSpan(colorA), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            append("/")

            val start2 = length
            append(textB)
            setSpan(ForegroundColorSpan(colorB), start2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            append(")")
        }

        mBinding.tvCount.text = spannableString
    }

    private fun initClick() {

        mBinding.ivSearchClear.click {
            // Clearing the text also fires afterTextChanged, which restores the full list.
            mBinding.etSearch.text?.clear()
            searchList = null
            updateChooseAllIcon()
        }

        //确定批量操作
        mBinding.tvSure.click {
            if (appList == null) {
                ToastUtils.showShort(R.string.batch_select_app_first)
                return@click
            }

            // The selection is taken from the full list, so items selected before a search are
            // included even if they are hidden.
            chooseList = appList!!.filter { it.selected }

            if (chooseList.isNullOrEmpty()) {
                ToastUtils.showShort(R.string.batch_select_app_first)
                return@click
            }

            lifecycleScope.launch(Dispatchers.IO) {
                // Every chosen package goes to every instance in one request.
                val param = BatchAppsReq(cvmList?.map { it.padCode }, chooseList?.map { it.packageName })

                // Picks the endpoint by the same type mapping used for the titles in setUp.
                val result = when (type) {
                    10 -> {
                        httpCall2(false) { restartApp(param) }
                    }

                    11 -> {
                        httpCall2(false) { forceStopApps(param) }
                    }

                    else -> {
                        httpCall2(false) { uninstallApp(param) }
                    }
                }

                if (result.isOk()) {
                    val resultEvent = when (type) {
                        10 -> {
                            "BATCH_START_APP"
                        }

                        11 -> {
                            "BATCH_STOP_APP"
                        }

                        else -> {
                            "BATCH_UNINSTALL_APP"
                        }
                    }
                    // The string tells subscribers which batch operation completed.
                    GlobalEventBus.getInstance().publisher.post(EventMessage(resultEvent))
                    finish()
                } else {
                    // On failure the screen stays open with its selections kept, so the user can
                    // retry.
                    withContext(Dispatchers.Main) {
                        ToastUtils.showShort(resources.getString(R.string.request_failure))
                    }
                }
            }

        }

        //全选
        mBinding.cbChooseAll.click {
            val originCount = appList?.count { it.selected }

            // "All selected" is judged on the full list, but while searching only the matches are
            // cleared, e.g. 5 apps all selected with 2 matching leaves 3 selected and shows
            // "(3/5)".
            if (!appList.isNullOrEmpty() && appList?.size == originCount) {  //如果原始列表里面已经全部选择了，那么当前为 "全不选"
                if (!searchList.isNullOrEmpty()) {
                    val searchCount = appList?.filter { searchList?.contains(it) ?: false }
                    searchCount?.forEach { it.selected = false }
                    searchList?.forEach { it.selected = false }
                    batchAppAdapter.setList(searchList)
                } else {
                    appList?.forEach {
                        it.selected = false
                    }
                    batchAppAdapter.setList(appList)
                }

                val currentCount = appList?.filter { it.selected }
                // The label is hidden when nothing is left selected, but setColorfulText still
                // writes "(0/n)" into it.
                if (currentCount.isNullOrEmpty()) {
                    mBinding.tvCount.gone()
                }

                setColorfulText()
                updateChooseAllIcon()
                return@click
            }

            //否则此处为全选
            mBinding.tvCount.visible()
            // While searching only the matches are selected, e.g. 5 apps with none selected and 2
            // matching gives "(2/5)", and the icon stays unselected.
            if (!searchList.isNullOrEmpty()) {


                val searchCount = appList?.filter { searchList?.contains(it) ?: false }
                searchCount?.forEach { it.selected = true }
                searchList?.forEach { it.selected = true }
                batchAppAdapter.setList(searchList)
            } else {
                appList?.forEach {
                    it.selected = true
                }
                batchAppAdapter.setList(appList)
            }

            setColorfulText()
            updateChooseAllIcon()
        }
    }

    private fun initSearch() {
        mBinding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()
                // Empty text is left to afterTextChanged, which resets the list.
                if (TextUtils.isEmpty(text)) {
                    return
                }

                // Case-sensitive substring match; a null appName becomes an empty string, so it
                // never matches non-empty text.
                searchList = appList?.filter { (it.appName ?: "").contains(text) }

                batchAppAdapter.setList(searchList)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Once the box is empty the search is dropped and the full list is shown again.
                if (TextUtils.isEmpty(s.toString())) {
                    searchList = null
                    batchAppAdapter.setList(appList)

                    updateChooseAllIcon()
                }
            }

        })
    }


}
