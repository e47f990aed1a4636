package ucux.app.homework

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import easy.kotlin.orDefault

import java.io.File

import ms.widget.CacheViewFragment

import self.lucio.component.sweetdialog.SweetAlertDialog
import self.lucio.component.ui.widgets.CenterLayout

import ucux.app.R
import ucux.entity.homework.Explain
import ucux.entity.homework.ExplainDetail
import ucux.frame.manager.imageloader.ImageLoader
import ucux.frame.util.AppUtil
import ucux.frame.util.DialogUtil

/**
 * Hosts the follow-up question screen for one homework point: the user places marks on the
 * homework image and attaches a text or voice question to each, then sends them. It acts as the
 * view of HomeworkPresenter.
 */
class HwAskFragment : CacheViewFragment(),HomeworkMvpView {

    companion object {
        /**
         * Public because it is the key for the fragment argument and also the key for the result
         * extra that renderExplainDetail hands back to the host activity.
         */
        const val ARG_EXPLAIN_DETAIL = "explain_detail"

        private const val ARG_POINT_ID = "pointId"

        /**
         * The point id and explain detail travel in the arguments Bundle, so both survive
         * re-creation; onViewCreated reads them back with the same two keys.
         */
        fun newInstance(pointId:Long,explainDetail: ExplainDetail):HwAskFragment{
            val args=Bundle()
            val fragment=HwAskFragment()
            args.putParcelable(ARG_EXPLAIN_DETAIL,explainDetail)
            args.putLong(ARG_POINT_ID,pointId)
            fragment.arguments=args
            return fragment
        }
    }
    /**
     * Created lazily on first access; onCreate attaches this fragment as its view and onDestroy
     * detaches it, so presenter callbacks are only expected between those two calls.
     */
    val presenter:HomeworkPresenter by lazy {
        HomeworkPresenter()
    }

    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var explainDetail:ExplainDetail

    /**
     * Stays 0 when the argument is absent, and is passed unchanged to the presenter when sending.
     */
    private var pointId:Long=0

    /**
     * Only the most recently shown loading dialog is tracked, so both show and hide act on this
     * single reference.
     */
    private var loadingDialog:Dialog?=null

    override fun showLoading(message: String?) {
        // Any previous dialog is hidden before a new one is stored, so repeated showLoading calls
        // never leave an untracked dialog on screen.
        DialogUtil.hideDialog(loadingDialog)
        loadingDialog=AppUtil.showLoading(context,message)
    }

    override fun hideLoading() {
        DialogUtil.hideDialog(loadingDialog)
    }

    override fun showError(message: String?) {
        AppUtil.showExceptionMsg(activity,message)
    }

    override fun context(): Context {
        // Requires the fragment to be attached; otherwise the non-null assertion throws.
        return context!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * 切换视图模式
     */
    private fun setMode(mode:Int){
        // Each of the four views is visible only in its own mode; for example MODE_TEXT shows
        // textInputLayout and hides the other three. INVISIBLE keeps their layout space, so
        // switching modes does not shift the screen.
        view!!.findViewById<LinearLayout>(R.id.textInputLayout).visibility =
                if(mode == MODE_TEXT) View.VISIBLE else View.INVISIBLE
        view!!.findViewById<LinearLayout>(R.id.voiceInputLayout).visibility =
                if(mode == MODE_VOICE)View.VISIBLE else View.INVISIBLE
        view!!.findViewById<TextView>(R.id.tvPromptClick).visibility =
                if(mode == MODE_INIT) View.VISIBLE else View.INVISIBLE
        view!!.findViewById<TextView>(R.id.tvPromptSend).visibility =
                if(mode == MODE_COMPLETED) View.VISIBLE else View.INVISIBLE
    }
    override fun onCreateContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater!!.inflate(R.layout.fragment_homework_ask,container,false)
    }

    override fun initViews(view: View?) {

    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pointId = arguments?.getLong(ARG_POINT_ID).orDefault(0L)
        // A missing explain detail argument throws here, so newInstance must be used to create
        // this fragment.
        explainDetail = arguments!!.getParcelable(ARG_EXPLAIN_DETAIL)!!
        //show image
        ImageLoader.load(context,explainDetail.picinfos.imgurl,object: ImageLoader.DrawableListener{
            override fun onDrawableLoaded(drawable: Drawable?) {
                getView()!!.findViewById<ImageView>(R.id.image).setImageDrawable(drawable)
                // A null drawable falls back to 1 by 1, giving an aspect ratio of 1; an 800 by 600
                // image gives 800 / 600 = 1.333.
                val width = drawable?.intrinsicWidth.orDefault(1)
                val height = drawable?.intrinsicHeight.orDefault(1)
                // The ratio is computed in float, so a 3 by 2 image gives 1.5 rather than the
                // integer 1.
                getView()!!.findViewById<CenterLayout>(R.id.centerLayout).aspectRatio =
                        width.toFloat() / height
                //parse marks
                val markList=Mark.convertToMarkList(explainDetail)
                // Marks are parsed and placed only after the image has loaded and the container's
                // aspect ratio is set, so they are laid out against the final image shape.
                getView()!!.findViewById<MarkViewContainer>(R.id.markViewContainer).setMarks(markList)
            }
        })
        //voice record
        val audioRecordHelper=VoiceRecordHelper(context!!)
        val pressToSpeakBtn=getView()!!.findViewById<AppCompatButton>(R.id.pressToSpeakBtn)
        // Press, move and release on this button are reported to AudioRecordStateCallback, which
        // updates the recording overlay and adds a voice mark when recording finishes.
        audioRecordHelper.bindRecordViewAdapter(pressToSpeakBtn,AudioRecordStateCallback())

        // Start state: only the "tap to add" prompt is visible until the user picks an input mode
        // or begins a mark.
        setMode(MODE_INIT)
        getView()!!.findViewById<AppCompatButton>(R.id.textModeBtn).setOnClickListener {
            //切换文本输入
            setMode(MODE_TEXT)
        }
        getView()!!.findViewById<AppCompatButton>(R.id.voiceModeBtn).setOnClickListener {
            //切换语音输入
            setMode(MODE_VOICE)
        }
        // Manual adding drives the mode flow: a prepared mark switches to text input, a completed
        // mark shows the send prompt, and a cancelled mark returns to the initial prompt.
        getView()!!.findViewById<MarkViewContainer>(R.id.markViewContainer).enableAddMarkManual()
        getView()!!.findViewById<MarkViewContainer>(R.id.markViewContainer).setMarkCallBack(object: MarkViewContainer.MarkCallback {
            override fun onAddMarkPrepared() {
                //请录入内容
                setMode(MODE_TEXT)
            }

            override fun onAddMarkCompleted(mark: Mark) {
                //显示发送按钮
                setMode(MODE_COMPLETED)
            }

            override fun onAddMarkCancel() {
                //回复到初始状态
                setMode(MODE_INIT)
            }
        })

        getView()!!.findViewById<AppCompatButton>(R.id.btnSendText).setOnClickListener {
            // The text is trimmed, so input made only of whitespace becomes empty and addTextMark
            // ignores it.
            val content=getView()!!.findViewById<AppCompatEditText>(R.id.editText).text.toString().trim()
            //clear text
            getView()!!.findViewById<AppCompatEditText>(R.id.editText).setText("")
            addTextMark(content)
        }

        //长按删除文本或语音标记
        getView()!!.findViewById<MarkViewContainer>(R.id.markViewContainer)
                .setOnMarkLongClickListener { markView ->
            val mark=markView.mark
            // Only text and voice asks, the marks this screen adds, can be deleted.
            // Returning true consumes the long click for every mark type.
            when (mark.type) {
                Mark.TYPE_ASK_TEXT, Mark.TYPE_ASK_VOICE -> {
                    promptDeleteMark(markView)
                }
                else ->Unit
            }
            // Returning true means a long click on any mark type never falls through to a normal
            // click.
            true
        }

    }

    private fun promptDeleteMark(markView:MarkView){
        AppUtil.showPromptMsg(context,"亲","确定删除该点？","取消","删除", object : SweetAlertDialog.OnSweetClickListener{
            override fun onClick(dialog: SweetAlertDialog?) {
                dialog!!.dismissWithAnimation()
                // The view is removed first, then marks after the deleted explain's sequence id
                // are renumbered. This only happens when the mark data is an Explain.
                markView.deleteSelf()
                val explain=markView.mark.data as? Explain
                explain?.let {
                    //重排序
                    view!!.findViewById<MarkViewContainer>(R.id.markViewContainer).reOrderAfter(explain.exseqid)
                }
            }
        })
    }

    private fun addTextMark(text:String){
        if(TextUtils.isEmpty(text)) return
        // explain type 1 = text
        val mark=Mark(Mark.TYPE_ASK_TEXT)
        // The explain takes the container's current adding order as its sequence and the pending
        // adding coordinate as its position on the image.
        mark.data= Explain(view!!.findViewById<MarkViewContainer>(R.id.markViewContainer).addingOrder,
                1, text, view!!.findViewById<MarkViewContainer>(R.id.markViewContainer).addingCoordinate)
        view!!.findViewById<MarkViewContainer>(R.id.markViewContainer).addMark(mark)
    }

    private fun addVoiceMark(localUrl:String){
        // Nothing is added if the path is empty or the recorded file is missing, for example when
        // recording produced no file.
        if(TextUtils.isEmpty(localUrl) || !File(localUrl).exists()) return
        // explain type 2 = voice
        val mark=Mark(Mark.TYPE_ASK_VOICE)
        mark.data= Explain(view!!.findViewById<MarkViewContainer>(R.id.markViewContainer).addingOrder,
                2, localUrl, view!!.findViewById<MarkViewContainer>(R.id.markViewContainer).addingCoordinate)
        view!!.findViewById<MarkViewContainer>(R.id.markViewContainer).addMark(mark)
    }

    /**
     * send text and voice ask
     */
    fun sendTextOrVoiceAsk(){
        // The casts assume that every text and voice ask mark holds an Explain, as addTextMark and
        // addVoiceMark set it. Text explains come before voice explains in the sent list.
        val textList=view!!.findViewById<MarkViewContainer>(R.id.markViewContainer).
                getMarkByType(Mark.TYPE_ASK_TEXT).map { it.data as Explain }
        val voiceList=view!!.findViewById<MarkViewContainer>(R.id.markViewContainer).
                getMarkByType(Mark.TYPE_ASK_VOICE).map { it.data as Explain }
        val explainList=textList.plus(voiceList)
        // With no text or voice marks a toast is shown and the presenter is never called, so no
        // empty request is sent.
        if (explainList.isNullOrEmpty()){
            Toast.makeText(context,"请先添加追问",Toast.LENGTH_SHORT).show()
            return
        }
        // On success the presenter is expected to call renderExplainDetail with the updated
        // detail.
        presenter.appendHomeworkAsk(pointId,explainList)
    }

    override fun renderExplainDetail(detail: ExplainDetail?) {
        val data = Intent()
        data.putExtra(ARG_EXPLAIN_DETAIL,detail)
        // The updated detail goes back to the calling activity under ARG_EXPLAIN_DETAIL with
        // RESULT_OK, and the screen closes.
        activity!!.setResult(Activity.RESULT_OK,data)
        activity!!.finish()
    }

    /**
     * Set when recording starts; every recording end path (fail, cancel, finish) clears it again
     * through cancelScreenOn.
     */
    private fun keepScreenOn(){
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun cancelScreenOn(){
        activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Inner, so it can reach the fragment's view, context and screen-on helpers. Every callback
     * assumes the fragment view still exists.
     */
    inner class AudioRecordStateCallback: VoiceRecordHelper.VoiceRecordStateCallback {
        /**
         * Lazy, so the fourteen drawables are loaded only when the first volume level arrives.
         */
        private val micImages by lazy {
            getVolumeDrawable(context!!)
        }

        fun getVolumeDrawable(context: Context): Array<Drawable> {
            // The array has fourteen frames, so its indexes 0 to 13 match the volume levels one to
            // one.
            return arrayOf(ContextCompat.getDrawable(context, R.drawable.record_animate_01)!!,
                    ContextCompat.getDrawable(context, R.drawable.record_animate_02)!!,
                    ContextCompat.getDrawable(context, R.drawable.record_animate_03)!!,
                    ContextCompat.getDrawable(context, R.drawable.record_animate_04)!!,
                    ContextCompat.getDrawable(context, R.drawable.record_animate_05)!!,
                    ContextCompat.getDrawable(context, R.drawable.record_animate_06)!!,
                    ContextCompat.getDrawable(context, R.drawable.record_animate_07)!!,
                    ContextCompat.getDrawable(context, R.drawable.record_animate_08)!!,
                    ContextCompat.getDrawable(context, R.drawable.record_animate_09)!!,
                    ContextCompat.getDrawable(context, R.drawable.record_animate_10)!!,
                    ContextCompat.getDrawable(context, R.drawable.record_animate_11)!!,
                    ContextCompat.getDrawable(context, R.drawable.record_animate_12)!!,
                    ContextCompat.getDrawable(context, R.drawable.record_animate_13)!!,
                    ContextCompat.getDrawable(context, R.drawable.record_animate_14)!!)
        }

        /**
         * level 为 0~13
         */
        override fun notifyVolumeLevel(level: Int) {
            // The level indexes the array directly; a value outside 0 to 13 throws
            // ArrayIndexOutOfBoundsException.
            view!!.findViewById<ImageView>(R.id.micImage).setImageDrawable(micImages[level])
        }

        @SuppressLint("SetTextI18n")
        override fun notifyMillisUntilFinished(millisUntilFinished: Long, maxMilliseconds: Long) {
            // Shows elapsed whole seconds using integer division: with a maximum of 60000 ms and
            // 45500 ms remaining, 14500 / 1000 gives 14.
            view!!.findViewById<TextView>(R.id.recordingTime).text = "已录音" +
                    (maxMilliseconds - millisUntilFinished) / 1000 + "\""
        }

        override fun onRecordStart() {
            keepScreenOn()
            view!!.findViewById<RelativeLayout>(R.id.recordingContainer).visibility = View.VISIBLE
            // The hint is reset to its "move up" text on a transparent background, in case a
            // previous recording left the "release" style in place.
            view!!.findViewById<TextView>(R.id.recordingHint).text =
                    getString(R.string.move_up_to_cancel)
            view!!.findViewById<TextView>(R.id.recordingHint).setBackgroundColor(Color.TRANSPARENT)
        }

        override fun onRecordFail(e: Exception) {
            cancelScreenOn()
            view!!.findViewById<RelativeLayout>(R.id.recordingContainer).visibility = View.INVISIBLE
            Toast.makeText(context, R.string.recoding_fail, Toast.LENGTH_SHORT).show()
        }

        override fun onRecordCancel(message: String?) {
            cancelScreenOn()
            view!!.findViewById<RelativeLayout>(R.id.recordingContainer).visibility = View.INVISIBLE
            // Cancel toasts only when a message is given, so a silent cancel just hides the
            // overlay.
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onRecordFinish(audioDirPath: String, fileName: String?) {
            cancelScreenOn()
            view!!.findViewById<RelativeLayout>(R.id.recordingContainer).visibility = View.INVISIBLE
            // The directory and file name are joined into an absolute path, and addVoiceMark
            // checks that the file exists before adding a mark.
            val fullPath = File(audioDirPath, fileName).absolutePath
            addVoiceMark(fullPath)
        }

        override fun onReleaseToCancelHint() {
            // Shown while the finger is in the cancel zone; onMoveUpToCancelHint restores the
            // default text and transparent background.
            view!!.findViewById<TextView>(R.id.recordingHint).text = getString(R.string.release_to_cancel)
            view!!.findViewById<TextView>(R.id.recordingHint)
                    .setBackgroundResource(R.drawable.recording_text_hint_bg)
        }

        override fun onMoveUpToCancelHint() {
            view!!.findViewById<TextView>(R.id.recordingHint).text =
                    getString(R.string.move_up_to_cancel)
            view!!.findViewById<TextView>(R.id.recordingHint).setBackgroundColor(Color.TRANSPARENT)
        }

    }

    /**
     * Plain distinct ints compared only in setMode; their values carry no meaning beyond being
     * different from each other.
     */
    private val MODE_INIT     = 0x1
    private val MODE_TEXT     = 0x2
    private val MODE_VOICE    = 0x3

    private val MODE_COMPLETED =0x4
}
