package ucux.live.share.mediaplay

import self.lucio.component.sweetdialog.SweetAlertDialog

// Confirming a scheduled message closes its alert and resumes the playback it paused.
internal class ScheduleTaskConfirmAction(private val action: ScheduleTaskAction) : (SweetAlertDialog) -> Unit {

    override fun invoke(dialog: SweetAlertDialog) {
        dialog.dismiss()
        action.fragment.mPlayer.onResume()
    }
}
