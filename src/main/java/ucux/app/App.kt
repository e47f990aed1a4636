/*
 * The application class; instance() casts the frame's shared application instance to App.
 */
package ucux.app

import ucux.frame.FrameApp

open class App : FrameApp() {
    companion object {
        @JvmStatic
        fun instance(): App = FrameApp.instance() as App
    }
}
