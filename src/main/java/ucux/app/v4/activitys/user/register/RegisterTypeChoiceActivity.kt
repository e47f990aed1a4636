package ucux.app.v4.activitys.user.register

import android.os.Bundle
import android.widget.TextView
import ucux.frame.activity.base.BaseActivityWithSkin

/** Registration: a plain screen showing the tel it was given in extra_extra. */
class RegisterTypeChoiceActivity : BaseActivityWithSkin() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "注册"
        setContentView(TextView(this).apply { text = intent.getStringExtra("extra_extra") ?: "" })
    }
}
