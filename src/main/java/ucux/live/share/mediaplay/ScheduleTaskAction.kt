package ucux.live.share.mediaplay

import ucux.frame.FrameApp
import ucux.frame.builder.AlertBuilder
import ucux.live.bean.temp.BusinessParams

// Opens link messages in the inner browser; otherwise pauses playback and shows the message as an alert.
internal class ScheduleTaskAction(val fragment: MediaPlayerFragment,
                           private val item:BusinessParams
):()->Unit{

    override fun invoke() {
        // The case-sensitive prefix check matches both http and https links; "HTTP" text falls
        // through to the alert.
        if(item.Msg.startsWith("http"))
            FrameApp.instance().uxDelegate.runInnerBrowser(fragment.context, item.Msg)
        else{
            // Playback pauses before the alert is built.
            fragment.mPlayer.onPause()
            AlertBuilder.buildAlert(fragment.context,item.Msg,null, Pair("确定",ScheduleTaskConfirmAction(this)),
                null,false,false,true)
        }
    }
}
