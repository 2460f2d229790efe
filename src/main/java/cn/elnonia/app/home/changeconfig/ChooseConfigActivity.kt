/*
 * Shows configurations grouped under headers, lets the user pick one that differs from the current
 * configuration, and returns it to the caller as the activity result. setUp builds the adapter,
 * wires up search and loads the list in a coroutine. The loaded nodes are kept in allDataList,
 * which search filters into new lists and which selection and confirmation read. Selection lives
 * in each config's isSelected flag. It survives filtering because the filtered nodes wrap the same
 * config objects.
 */
package cn.elnonia.app.home.changeconfig

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityChooseConfigBinding
import cn.elnonia.app.helper.getExtra
import cn.elnonia.app.helper.setResult
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.BaseResponseV2
import cn.elnonia.app.service.vo.GetUpOrDownEquipmentListResp
import cn.elnonia.app.service.vo.GetUpOrDownEquipmentResp
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

@SuppressLint("NotifyDataSetChanged", "SetTextI18n", "CheckResult")
class ChooseConfigActivity : BaseCompatActivity<ActivityChooseConfigBinding>() {

    @Parcelize
    data class Extras(
        val equipmentId: String? = null,
        val currConfig: GetUpOrDownEquipmentResp? = null,
    ) : Parcelable

    /**
     * This is null when the launching intent carries no Extras. Every use goes through safe calls,
     * so a null here means there is no current config and the request gets a null equipment id.
     */
    private val extras by lazy { getExtra<Extras>() }

    /**
     * This is assigned in setUp before anything reads it, including the click callback that is
     * passed to it.
     */
    private lateinit var configAdapter: ConfigAdapter

    // 保存原始数据，用于搜索时恢复
    private var allDataList: List<BaseNode> = emptyList()

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityChooseConfigBinding {
        return ActivityChooseConfigBinding.inflate(inflater)
    }

    @SuppressLint("CutPasteId")
    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.appbar.titleText.text = getString(R.string.choose_config_title)
        mBinding.appbar.backTouch.click { finish() }

        // An item with the current configId is refused with a toast. Any other click clears
        // isSelected on every child in allDataList and sets it only on the clicked config,
        // compared by identity. For configs A, B and C, clicking B leaves only B selected, even if
        // A is hidden by a search.
        configAdapter = ConfigAdapter(extras?.currConfig) { itemBinding, node ->
            itemBinding.root.click {
                // 如果不是同一个设备规格才可以选中
                if (extras?.currConfig?.configId == node.node.configId) {
                    ToastUtils.showShort("您选择了相同的配置")
                } else {
                    // 如果要实现单选的话，把其他的置为false，保留这个点击的情况
                    allChildNodes().forEach { it.node.isSelected = (node.node === it.node) }
                    // A full refresh is needed because the previously selected row may be anywhere
                    // in the list.
                    configAdapter.notifyDataSetChanged() // 列表整体刷新
                    // 这里是可以确认选择配置的情况
                    mBinding.tvConfirm.isEnabled = true
                }
            }
        }
        mBinding.rv.adapter = configAdapter

        // 设置搜索功能
        setupSearch()

        // 获取数据
        lifecycleScope.launch {
            // The equipment id is taken from currConfig, not from the equipmentId extra.
            val resp = httpCall2 { getUpOrDownEquipmentList(extras?.currConfig?.equipmentId) }
            // On a failed response nothing is shown and allDataList stays empty, so search and
            // confirm find nothing.
            if (resp.isOk()) {
                val sourceList = resp.data?.upOrDownGoodsConfigVos
                val adapterList = convToAdapterList(sourceList)
                // allDataList is stored before the adapter gets the list, so later searches and
                // selections start from the full data.
                allDataList = adapterList
                configAdapter.setList(adapterList)
            }
        }

        mBinding.tvConfirm.click {
            // Reads from the full list, including nodes hidden by a search.
            val content = allChildNodes().firstOrNull { it.node.isSelected }?.node
            // content is null if no child is selected. This code enables the confirm button only
            // after a valid selection.
            setResult(Activity.RESULT_OK, content)
            finish()
        }
    }

    private fun setupSearch() {
        // 设置搜索框文本变化监听，用于显示/隐藏清除按钮
        mBinding.edSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text that is only whitespace counts as empty, so the clear button stays hidden.
                if ((s?.toString()?.trim() ?: "").isNotEmpty()) {
                    mBinding.ivSearchClear.visible()
                } else {
                    mBinding.ivSearchClear.gone()
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // 设置搜索按钮点击事件
        mBinding.tvSearch.click {
            val keyword = mBinding.edSearch.text?.toString()?.trim() ?: ""
            performSearch(keyword)
        }

        // 设置清除按钮点击事件
        mBinding.ivSearchClear.click {
            // Clearing the text also fires onTextChanged, which hides the clear button. The search
            // with an empty keyword then restores the full list.
            mBinding.edSearch.setText("")
            performSearch("")
        }

        // 设置回车搜索
        mBinding.edSearch.setOnEditorActionListener { _, _, _ ->
            val keyword = mBinding.edSearch.text?.toString()?.trim() ?: ""
            performSearch(keyword)
            // Returning true consumes every editor action, whatever its id.
            true
        }
    }


    /**
     * An empty keyword restores allDataList. Otherwise it keeps the children whose configName or
     * configBlurb contains the keyword, ignoring case, and drops headers left with no matches. For
     * a header holding "Pro 8" and "Basic", the keyword "pro" yields a new header holding only
     * "Pro 8". Top-level nodes that are not HeaderNode are dropped.
     */
    private fun performSearch(keyword: String) {
        if (keyword.isEmpty()) {
            // 搜索框为空时显示所有数据
            configAdapter.setList(allDataList)
            return
        }

        // 根据关键词搜索
        val filteredList = mutableListOf<BaseNode>()

        for (node in allDataList) {
            if (node is HeaderNode) {
                // 过滤子节点
                val filteredChildren = node.childNode.orEmpty()
                    .filterIsInstance<ChildNode>()
                    .filter { childNode ->
                        val config = childNode.node
                        // 匹配 configName 或 configBlurb
                        (config.configName?.contains(keyword, ignoreCase = true) == true) ||
                                (config.configBlurb?.contains(keyword, ignoreCase = true) == true)
                    }
                    .map {
                        // 重新创建子节点，传递 goodMonthName
                        ChildNode(it.node, node.wrap.goodMonthName)
                    }
                    .toMutableList()

                // 如果过滤后还有子节点，则显示该 HeaderNode
                if (filteredChildren.isNotEmpty()) {
                    // A new HeaderNode and new ChildNodes are built so the nodes in allDataList
                    // keep their full child lists. The rebuilt children wrap the same config
                    // objects, which keeps isSelected in sync.
                    filteredList.add(HeaderNode(node.wrap, filteredChildren.toMutableList<BaseNode>()))
                }
            }
        }

        configAdapter.setList(filteredList)
    }


    private fun convToAdapterList(list: List<GetUpOrDownEquipmentListResp.Wrap>?): List<BaseNode> {
        // Null or empty input gives an empty list.
        if (list.isNullOrEmpty()) return emptyList()
        val nodeList = mutableListOf<BaseNode>()
        list.forEach { wrap ->
            if (wrap.upOrDownGoodsConfigVos.isNullOrEmpty()) return@forEach
            // Wraps with no configs were skipped above, so every header built here has at least
            // one child. Each child carries its wrap's goodMonthName.
            val childList = wrap.upOrDownGoodsConfigVos.map { ChildNode(it, wrap.goodMonthName) }.toMutableList<BaseNode>()
            val headerNode = HeaderNode(wrap, childList)
            nodeList.add(headerNode)
        }
        return nodeList
    }

    /**
     * This flattens the children of every header in allDataList and ignores nodes of any other
     * type.
     */
    private fun allChildNodes(): List<ChildNode> =
        allDataList.filterIsInstance<HeaderNode>().flatMap { it.childNode.orEmpty() }.filterIsInstance<ChildNode>()
}
