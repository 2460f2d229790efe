/*
 * Imports or exports proxy configurations and device bindings for the signed-in account by moving
 * the user's chosen document to or from the business service. A static open call passes the action
 * plus the current user id and a token digest; onCreate rejects the launch if these no longer
 * match the current RuntimeTaskOwner. A button click sets kind and opens the system document
 * picker; the result starts a coroutine that runs transfer on the IO dispatcher and shows its
 * message. Owner checks are repeated between steps, so an account switch mid-transfer aborts it
 * and closes the screen.
 */
package cn.elnonia.app.aiassistant.runtimev2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import cn.elnonia.app.aiassistant.AiChatConfig
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class RuntimeProxyProductActivity: Activity() {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope; status updates run on the
     * main thread.
     */
    private val work=CoroutineScope(SupervisorJob()+Dispatchers.Main.immediate)
    private lateinit var owner:RuntimeTaskOwner
    private lateinit var status:TextView
    /**
     * Redirects are not followed, so requests carrying the token only reach the configured origin.
     */
    private val client=OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).callTimeout(30,TimeUnit.SECONDS).build()
    /**
     * Set while a transfer runs, so button clicks cannot start a second picker.
     */
    private var busy=false
    /**
     * Either "configs" or "bindings"; it picks the MIME type, file extension and endpoint suffix.
     */
    private var kind="configs"
    private val exporting get()=intent.getStringExtra("action")=="proxy_export"
    /**
     * FLAG_SECURE keeps credentials shown here out of screenshots and non-secure displays.
     */
    override fun onCreate(state:Bundle?){super.onCreate(state);window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
 // If no owner can be obtained, the screen closes before any UI is built.
 val prepared=runCatching{RuntimeTaskOwner.obtain()}.getOrNull()?:run{finish();return}
 owner=prepared
 // Only serve the account that opened this screen, and only for a known action
 if(intent.getStringExtra("expected_user")!=owner.identity.userId||intent.getStringExtra("expected_login")!=fingerprint(owner.identity.token)||intent.getStringExtra("action") !in setOf("proxy_import","proxy_export")){finish();return}
// A restored value outside the two known kinds falls back to "configs".
kind=state?.getString("kind")?.takeIf{it in setOf("configs","bindings")}?:"configs"
        setContentView(LinearLayout(this).apply {
            orientation= LinearLayout.VERTICAL
            setPadding(24,24,24,24)
            fun text(value:String,textSize:Float=16f)=TextView(context).apply{text=value ; this.textSize=textSize;addView(this)}
            text(if(exporting) "导出文件包含代理凭据，请保存到受控位置。" else "选择代理配置 JSON 或设备绑定 Excel。文件直接提交业务服务；导入绑定后不会自动连接代理。\nJSON 字段：proxyName、host、port、protocol（http/socks5）、username、password、encryption；设备绑定使用导出的 Excel 格式。")
            listOf("configs","bindings").forEach{ key->addView(Button(context).apply{text=(if(exporting) "" else "")+if(key=="configs") "" else ""
// The kind is set before pick so the picker intent matches the button pressed.
setOnClickListener{if(busy)return@setOnClickListener;if(!owner.current())return@setOnClickListener;kind=key;pick()}})}
            status=TextView(context).also{addView(it)}
            addView(Button(context).apply{text="" ; setOnClickListener{finish()}})
            val style=RuntimeAssistantStyle(context)
            style.prepare(this)
            setBackgroundColor(getColor(cn.elnonia.app.R.color.runtime_sheet))
        })
    }
    override fun onSaveInstanceState(state:Bundle){super.onSaveInstanceState(state);state.putString("kind",kind)}
    /**
     * For exporting configs, the create-document title becomes "proxy-configs.json"; request code
     * 701 is matched in onActivityResult.
     */
    private fun pick(){val extension=if(kind=="configs")"json" else ""
 val intent=Intent(if(exporting)Intent.ACTION_CREATE_DOCUMENT else Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(if(kind=="configs")"application/json" else "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
 if(exporting) intent.putExtra(Intent.EXTRA_TITLE,"proxy-$kind.$extension")
 @Suppress("DEPRECATION") startActivityForResult(intent,701)}
    @Suppress("DEPRECATION") override fun onActivityResult(request:Int,result:Int,data:Intent?){
        super.onActivityResult(request,result,data)
        // Other request codes, a cancelled picker or a missing intent are ignored and leave busy
        // unchanged.
        if(request!=701||result!=RESULT_OK||data==null)return
        val uri=data.data?:return
        if(!owner.current()){finish();return}
        busy=true
        status.text="正在处理文件…"
        work.launch{
            try{
                val message=withContext(Dispatchers.IO){transfer(uri)}
                status.text=message
            }catch(e:Exception){if(owner.current())status.text="文件处理结果未确认，请在原账户核实配置后再重试。"}
            finally{busy=false;if(!owner.current())finish()}}
    }
    /**
     * Each check failure throws IllegalStateException, which aborts the transfer before later
     * steps run.
     */
    private fun transfer(uri:Uri):String{
        check(owner.current())
        val origin=AiChatConfig.BIZ_BASE_URL.trimEnd(*charArrayOf()).toHttpUrl()
        check(origin.isHttps)
        // Exporting bindings, for example, targets a path ending in "export-bindings".
        val path=origin.toString().trimEnd('/')+"/clawcloud/api/userProxy/runtime/"+(if(exporting)"export-" else "import-")+kind
        val requestBuilder=Request.Builder().url(path).header("token",owner.identity.token).header("userId",owner.identity.userId).header("Accept-Encoding","identity")
        if(!exporting){
            // The upload is read into memory under the same 2 MiB cap as responses; a null stream
            // fails with FILE_UNAVAILABLE.
            val bytes=contentResolver.openInputStream(uri)?.use{readBytesBounded(it)}?:throw IllegalStateException("FILE_UNAVAILABLE")
            check(owner.current())
            requestBuilder.post(MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file","proxy-import.${if(kind=="configs")"json" else ""}",bytes.toRequestBody("application/octet-stream".toMediaType())).build())}
        // execute blocks, which is allowed because transfer runs on the IO dispatcher; use closes
        // the response.
        val bytes=client.newCall(requestBuilder.build()).execute().use{response->
            check(response.isSuccessful)
            val body=response.body?.byteStream()?.use{readBytesBounded(it)}?:throw IllegalStateException("EMPTY_RESPONSE")
            // An export must come back with a Content-Type matching the kind, so an error page is
            // never saved as the file.
            if(exporting)check((response.header("Content-Type")?:"").contains(if(kind=="configs")"application/json" else "spreadsheetml"))
            body}
        check(owner.current())
        // Parsing a configs export as a JSON array throws on malformed data before anything is
        // written.
        if(exporting){if(kind=="configs")JSONArray(String(bytes,Charsets.UTF_8))
            contentResolver.openOutputStream(uri,"")?.use{it.write(bytes)}?:throw IllegalStateException("FILE_UNAVAILABLE")
            return "文件已保存，其中含代理凭据，请妥善保管。"}
        // An import reply must be a JSON object with code 200 and a data object.
        val data=JSONObject(String(bytes,Charsets.UTF_8)).also{check(it.optInt("code")==200)}.getJSONObject("data")
        check(data.getString("status") in setOf("COMPLETED","PARTIAL_OR_REJECTED"))
        // Configs need a non-negative current_config_count; bindings need a non-negative
        // rejected_rows and connected false, so rejected_rows 3 with connected true fails.
        check(!(if(kind=="configs")!data.has("current_config_count")||data.getLong("current_config_count")<0 else !data.has("rejected_rows")||data.getInt("rejected_rows")<0||data.getBoolean("connected")))
        return if(kind=="configs")"导入请求已处理"+(if(data.optString("status")=="COMPLETED")"" else "")+""+data.optLong("current_config_count")+"" else ""+data.optInt("rejected_rows")+""
    }
    // Reads the whole stream, failing once it exceeds 2 MiB
    private fun readBytesBounded(input:InputStream):ByteArray{val output=ByteArrayOutputStream();val buffer=ByteArray(8192);while(true){val count=input.read(buffer);if(count<0)break;check(output.size()+count<=2*1024*1024);output.write(buffer,0,count)}
 // A 3 MiB stream never gets here: the check throws once the running total would pass 2,097,152
 // bytes.
 return output.toByteArray()}
    /**
     * Cancels pending coroutines and in-flight calls and drops pooled connections when the screen
     * goes away.
     */
    override fun onDestroy(){work.cancel();client.dispatcher.cancelAll();client.connectionPool.evictAll();super.onDestroy()}
    /**
     * The launch intent carries only this SHA-256 digest of the token, which onCreate recomputes
     * and compares.
     */
    companion object{private fun fingerprint(token:String):String{val digest=MessageDigest.getInstance("SHA-256").digest(token.toByteArray(Charsets.UTF_8));return digest.joinToString("") {"".format(it)}}
        /**
         * Unknown actions or a missing owner start nothing; NEW_TASK allows starting from a
         * non-activity context.
         */
        fun open(context:Context,action:String){if(action !in setOf("proxy_import","proxy_export"))return;val current=runCatching{RuntimeTaskOwner.obtain()}.getOrNull()?:return;context.startActivity(Intent(context,RuntimeProxyProductActivity::class.java).putExtra("action",action).putExtra("expected_user",current.identity.userId).putExtra("expected_login",fingerprint(current.identity.token)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))}}
}
