/*
 * Lets the user pick a data-center node to move an equipment's zone to. On setup it fetches the
 * zone list over HTTP, stamps each node with its parent zone id, sorts zones and nodes, and keeps
 * the result in fullZones. The adapter shows each zone as a ProvinceNode with CityNode children.
 * Typing in the search box rebuilds the list from fullZones, and tapping a city marks it selected
 * and enables confirm. Confirm returns the selected node as the activity result.
 */
package cn.elnonia.app.home.changezone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import cn.elnonia.app.R
import cn.elnonia.app.databinding.ActivityChooseZoneBinding
import cn.elnonia.app.helper.getExtra
import cn.elnonia.app.helper.setResult
import cn.elnonia.app.service.httpCall2
import cn.elnonia.app.service.vo.Inventory
import cn.elnonia.app.service.vo.ZoneListResp
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lxj.androidktx.core.click
import com.britenia.baseview.BaseCompatActivity
import kotlinx.coroutines.launch

class ChooseZoneActivity : BaseCompatActivity<ActivityChooseZoneBinding>() {
    /**
     * Read lazily and nullable, so every use below goes through safe calls and a missing extra
     * loads the list with a null equipment id.
     */
    private val extras: ChooseExtras? by lazy { getExtra() }
    private lateinit var zoneAdapter: ZoneAdapter
    /**
     * Starts empty, so search does nothing until the load succeeds; it becomes null if the
     * response has no zoneList.
     */
    private var fullZones: List<ZoneListResp.Zone>? = listOf()

    override fun inflateViewBinding(inflater: LayoutInflater): ActivityChooseZoneBinding =
        ActivityChooseZoneBinding.inflate(inflater)

    override fun setUp(savedInstanceState: Bundle?) {
        mBinding.appbar.titleText.text = getString(R.string.choose_zone_title)
        mBinding.appbar.iconBackIcon.click { finish() }

        mBinding.edSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val keyword = s.toString()
                if (!fullZones.isNullOrEmpty()) {
                    zoneAdapter.setList(
                        fullZones
                            ?.mapNotNull { zone ->
                                // 仅城市名称即符合条件的
                                if (zone.zoneName?.contains(keyword) == true) return@mapNotNull zone
                                // 过滤机房名称，若存在符合条件的机房则加入
                                val nodes = zone.nodes?.filter { it.dcName?.contains(keyword) == true }
                                // A zone whose name matches keeps all its nodes; otherwise only
                                // matching nodes survive. For example, keyword "02-1" on a zone
                                // with nodes "…02-2" and "…02-1" yields a copy holding just the
                                // second. An empty keyword matches every zone name, so the full
                                // list returns.
                                if (nodes.isNullOrEmpty()) return@mapNotNull null
                                ZoneListResp.Zone(zone.zoneId, zone.zoneName, nodes.toMutableList())
                            }?.convToAdapterList()
                    )
                    // The list was rebuilt, so confirm stays off until the user taps a city again.
                    mBinding.tvConfirm.isEnabled = false
                }
            }
        })

        mBinding.ivSearchClear.click {
            mBinding.edSearch.text?.clear()
            KeyboardUtils.hideSoftInput(this@ChooseZoneActivity)
        }

        zoneAdapter = ZoneAdapter(extras?.currZoneResp) { baseBinding, node ->
            baseBinding.root.click {
                // The current data center cannot be chosen, so the tap only shows a toast and
                // changes no selection.
                if (this.extras?.currZoneResp?.dc == node.node.dc) {
                    ToastUtils.showShort(R.string.choos_same_zone)
                    return@click
                }
                if (node.node.inventory == Inventory.LOW.level) {
                    ToastUtils.showShort(R.string.inventory_low2)
                    return@click
                }
                // Compares by identity so exactly one displayed CityNode ends up selected; the
                // full redraw then refreshes every row's selected state.
                zoneAdapter.data.filterIsInstance<CityNode>()
                    .forEach { it.node.isSelected = it.node === node.node }
                zoneAdapter.notifyDataSetChanged()
                mBinding.tvConfirm.isEnabled = true
            }
        }
        mBinding.rv.adapter = zoneAdapter
        lifecycleScope.launch {
            httpCall2 { getZoneChangeZoneList(extras?.currZoneResp?.equipmentId) }.apply {
                if (!isOk()) return@apply
                // Runs before the copies below, which reuse the same node objects, so the zone id
                // set here is carried into fullZones.
                data?.zoneList?.forEach { z -> z.nodes?.forEach { it.zoneId = z.zoneId } }
                // Relies on the Comparable ordering of zones and nodes; nodes are sorted within
                // each zone before the zones themselves are sorted.
                fullZones = data?.zoneList
                    ?.map { it.copy(nodes = it.nodes?.sorted()) }
                    ?.sorted()
                zoneAdapter.setList(fullZones.convToAdapterList())
            }
        }

        mBinding.tvConfirm.click {
            val selectedNode =
                zoneAdapter.data.filterIsInstance<CityNode>().firstOrNull { it.node.isSelected }
            // If no city is selected, the result carries a null node.
            setResult(RESULT_OK, selectedNode?.node)
            finish()
        }
    }

    /**
     * Wraps each zone as a ProvinceNode whose children are CityNodes, one per node. A null
     * receiver gives an empty list.
     */
    private fun List<ZoneListResp.Zone>?.convToAdapterList(): List<BaseNode> {
        return this?.map { z ->
            ProvinceNode(z, z.nodes?.mapTo(mutableListOf<BaseNode>()) { CityNode(it) })
        } ?: emptyList()
    }

    /**
     * Parses an inline JSON sample of three zones into a ZoneListResp with Gson.
     */
    private fun mock(): ZoneListResp {
        return GsonUtils.fromJson("""           {
	"zoneList": [
		{
			"zoneId": "jswx",
			"zoneName": "江苏",
			"nodes": [
				{
					"dc": "jswx-ctcucm-01-6b059b72",
					"dcName": "江苏无锡三线01-1",
					"inventory": 1
				}
			]
		},
		{
			"zoneId": "tjtj",
			"zoneName": "天津",
			"nodes": [
				{
					"dc": "tjtj-ctcucm-02-57b8333c",
					"dcName": "天津三线02-2",
					"inventory": 2
				},
				{
					"dc": "tjtj-ctcucm-02-c946d9cd",
					"dcName": "天津三线02-1",
					"inventory": 3
				}
			]
		},
		{
			"zoneId": "sccd",
			"zoneName": "四川",
			"nodes": [
				{
					"dc": "sccd-ctcucm-01-56f58fa2",
					"dcName": "四川成都三线01-1",
					"inventory": 4
				}
			]
		}
	]
}""", ZoneListResp::class.java)
    }

    companion object {

        @JvmStatic
        fun startSelf(context: Context, extras: ChooseExtras) {
            context.startActivity(newIntent(context, extras))
        }

        /**
         * Stores the extras under the key "_extra_".
         */
        fun newIntent(context: Context, extras: ChooseExtras) = Intent(context, ChooseZoneActivity::class.java).apply {
            putExtra("_extra_", extras)
        }
    }
}
