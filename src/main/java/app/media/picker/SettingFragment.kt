/*
 * Drives a settings screen. It wires click handling for its rows, shows a swipeable banner of
 * permission prompts with a dot indicator, and routes each tapped row to sharing, feedback, rating
 * or an in-app web page. initViews must run before refreshPermissionItems, because the banner
 * builder writes to the pager, the adapter and the indicator container that initViews assigns.
 * onResume reposts refreshRunnable on mHandler and onPause removes it, so the poll task stays
 * pending only while the fragment is resumed. The rate flow fills the shared RateDialog.rateState
 * before starting the rate activity, and onDestroy clears its callbacks again.
 */
package app.media.picker

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.adapters.DiffCallback
import app.adapters.LabelPair
import app.adapters.MixedListAdapter
import app.core.PrefsUtils
import app.core.TaskHelper
import app.dispatch.ActionRunnable
import app.media2.Analytics
import app.media2.MediaApp
import app.media2.RateCallback
import app.subtitle.cea608.CallbackAdapter
import app.support.PollTask
import com.dotacamp.ratelib.RateDialogActivity
import helper.ActivityHelper
import dialog.ActivityDialogBuilder
import feedback.FeedbackHelper
import pager.PageChangeCallback
import recorder.ConfirmClickListener
import ui.RateDialog
import util.TimeFormat
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.WebActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SettingFragmentVM

/**
 * Acts as its own click listener for the rows registered in initViews. The view model built in
 * initViewModel is cast to SettingFragmentVM wherever its context is needed.
 */
class SettingFragment : ViewModelFragment<SettingFragmentVM>(), View.OnClickListener {

    /**
     * Main-looper handler assigned in initViews. onPause and onResume use it, so as a lateinit
     * property it must be set before either runs.
     */
    lateinit var mHandler: Handler

    lateinit var viewPager: ViewPager2
    lateinit var dotIndicatorContainer: LinearLayout
    lateinit var adapter: MixedListAdapter

    /**
     * Pages currently shown in the banner. refreshPermissionItems replaces the whole list, and its
     * size sets how many indicator dots are drawn.
     */
    var items = ArrayList<LabelPair>()
    var currentPos = 0

    var hasRegistered: Boolean = false
    /**
     * Set to false when the views are built and to true in onDestroy.
     */
    var destroyed = false

    override fun getLayoutId(): Int = R.layout.fragment_setting

    /**
     * Posted to mHandler when the fragment resumes and removed when it pauses.
     */
    val refreshRunnable: PollTask = PollTask(this@SettingFragment, 14)

    /**
     * Logout row, looked up in initViews and hidden right away.
     */
    lateinit var logoutCv: LinearLayout

    /**
     * Sets click listeners on the settings rows and hides two rows. The banner pager gets its
     * adapter before refreshPermissionItems fills it, and the adapter's item listener and the
     * page-change callback are attached afterwards.
     */
    override fun initViews(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.tv_share)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_feedback)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_rate)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_about)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_contact)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_contact_google_play)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_term)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_privacy)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_qq_group)!!.setVisibility(View.GONE)
        view.findViewById<View>(R.id.tv_privacy_google_play)!!.setVisibility(View.GONE)
        view.findViewById<View>(R.id.tv_business)!!.setOnClickListener(this)
        viewPager = view.findViewById<ViewPager2>(R.id.vp_banner)!!
        dotIndicatorContainer = view.findViewById<LinearLayout>(R.id.ll_indicator_container)!!
        // Reset here so that a rebuilt view starts out as not destroyed.
        destroyed = false
        // Created here, before any resume callback posts to it.
        mHandler = Handler(Looper.getMainLooper())
        adapter = MixedListAdapter(DiffCallback(8), 1)
        // The adapter must be on the pager before refreshPermissionItems submits its list and
        // toggles the pager's visibility.
        viewPager.setAdapter(adapter)
        this.refreshPermissionItems()
        adapter.itemListener = CallbackAdapter(this@SettingFragment, 5)
        viewPager.registerOnPageChangeCallback(
            PageChangeCallback(
                this@SettingFragment,
                1
            )
        )
        logoutCv = view.findViewById<LinearLayout>(R.id.group_logout)!!
        logoutCv.setVisibility(View.GONE)
    }

    override fun initViewModel() {
        // An AndroidViewModelFactory built from the application lets the view model be constructed
        // with the application. The fragment's own viewModelStore scopes that view model to this
        // fragment.
        val application: Application = getApplication()
        val factory = ViewModelProvider.AndroidViewModelFactory(application)
        viewModel = ViewModelProvider(viewModelStore, factory).get(
            SettingFragmentVM::class.java
        )
    }

    override fun observeViewModel() {

    }

    // Builds the permission banner pages and the dot indicator below them.
    fun refreshPermissionItems() {
        // Collects up to two pages: one when notifications are disabled and one when the app is
        // not exempt from battery optimizations. For example, with notifications off and the
        // exemption granted, one page is built and the dots stay hidden.
        val pairs = ArrayList<LabelPair?>()
        val context1: Context = MediaApp.instance.getContext()
        val enabled = TaskHelper.isEnabled(context1)
        if (!enabled) {
            val context: Context = MediaApp.instance.getContext()
            val title = context.getString(R.string.task_notification_permission_full_title)
            val context2: Context = MediaApp.instance.getContext()
            val message = context2.getString(R.string.task_notification_permission_full_message)
            pairs.add(LabelPair(title, message, "permission_notification"))
        }
        val context = MediaApp.instance.getContext()
        val isIgnoringBatteryOptimizations: Boolean
        // A missing PowerManager counts as already exempt, so no battery page is added.
        val powerManager: PowerManager? = context.getSystemService("power") as PowerManager?
        if (powerManager == null) {
            isIgnoringBatteryOptimizations = true
        } else {
            isIgnoringBatteryOptimizations =
                powerManager.isIgnoringBatteryOptimizations(context.getPackageName())
        }
        if (!isIgnoringBatteryOptimizations) {
            val context: Context = MediaApp.instance.getContext()
            val title = context.getString(R.string.alert)
            val context2: Context = MediaApp.instance.getContext()
            val message = context2.getString(R.string.task_notification_permission_battery_message)
            pairs.add(LabelPair(title, message, "permission_ignoring_batter_optimizations"))
        }
        // Only non-null LabelPairs are ever added, so the list can serve as the non-null items
        // list.
        this.items = pairs as ArrayList<LabelPair>
        // With nothing to ask for, the pager and its indicator are hidden.
        if (pairs.isEmpty()) {
            this.viewPager.setVisibility(View.GONE)
            this.dotIndicatorContainer.removeAllViews()
            this.dotIndicatorContainer.setVisibility(View.GONE)
        } else {
            // A single page needs no indicator, so the dots show only when there are two pages.
            if (this.items.size == 1) {
                this.dotIndicatorContainer.setVisibility(View.GONE)
            } else {
                this.dotIndicatorContainer.setVisibility(View.VISIBLE)
            }
            this.viewPager.setVisibility(View.VISIBLE)
            // A new ArrayList copy is submitted rather than items itself, and notifyDataSetChanged
            // then forces a full rebind.
            this.adapter.submitList(ArrayList<Any?>(this.items))
            this.adapter.notifyDataSetChanged()
        }
        // The dots are rebuilt from scratch on every call, one per page. With zero pages the loop
        // adds none.
        this.dotIndicatorContainer.removeAllViews()
        run {
            var i = 0
            val count = this.items.size
            while (i < count) {
                val context = this.requireContext()
                val dot = ImageView(context)
                // The first dot starts highlighted to match the pager's first page, and the others
                // use the gray drawable.
                if (i == 0) {
                    dot.setBackgroundResource(R.drawable.radio_blue)
                } else {
                    dot.setBackgroundResource(R.drawable.radio_transparent_gray)
                }
                val params =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                // Each dot gets an 8 dp end margin, converted to pixels for the current display.
                params.setMarginEnd(
                    TimeFormat.dpToPx(
                        this.requireContext(),
                        8.0f
                    ).toInt()
                )
                dot.setLayoutParams(params)
                this.dotIndicatorContainer.addView(dot as View?)
                ++i
            }
        }
    }

    /**
     * Branches on the clicked view's id. A detached fragment ignores the tap, because the branches
     * need the activity.
     */
    override fun onClick(v: View) {
        val activity: FragmentActivity? = this.getActivity()
        if (activity == null) {
            return
        }
        val id = v.getId()
        if (id == R.id.tv_share) {
            val vm = viewModel as SettingFragmentVM
            // The share text is the localized message followed by the store listing link. It is
            // sent as plain text through a system chooser, with the subject added only when it is
            // non-null.
            val context = vm.c
            val subject = context.getString(R.string.share_subject)
            val text = context.getString(R.string.share_text) +
                "https://play.google.com/store/apps/details?id=vocal.remover.backing.tracks.acapella.extractor.song.maker"
            val intent = Intent()
            intent.setAction("android.intent.action.SEND")
            intent.setType("text/plain")
            if (subject != null) {
                intent.putExtra("android.intent.extra.SUBJECT", subject)
            }
            intent.putExtra("android.intent.extra.TEXT", text)
            val chooser = Intent.createChooser(intent, context.getString(R.string.share_title))
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that may not be an
            // Activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        } else if (id == R.id.tv_feedback) {
            FeedbackHelper.getInstance()
            FeedbackHelper.showFeedback(activity)
        } else if (id == R.id.tv_rate) {
            // The shared rateState gets the Google Play flag, the app's rate parameter and a
            // callback holding this activity before the rate activity starts. onDestroy clears the
            // callbacks again.
            val callback = RateCallback(activity, 0)
            val state = RateDialog.rateState
            val param = MediaApp.instance.getRateDialogParam()
            state.isGooglePlay = true
            state.version = param
            state.onRated = callback
            activity.startActivity(Intent(activity, RateDialogActivity::class.java))
            // Resets the stored feedback counter to zero each time the rate dialog is opened from
            // this row.
            PrefsUtils.putInt(activity.getApplicationContext(), "rate_feedback_count", 0)
            Analytics.codeVerified = true
        } else if (id == R.id.tv_about) {
            val vm = viewModel as SettingFragmentVM
            val context = vm.c
            // An empty language from the locale falls back to en, so the help page always receives
            // a lang value.
            val language = TimeFormat.getLocale(context).getLanguage()
            val lang = if (TextUtils.isEmpty(language)) "en" else language
            ActivityHelper.openWebPage(
                context,
                context.getString(R.string.help_center),
                "https://static.appsite.example/removevocal/help/gp_index.html?lang=" + lang
            )
        } else if (id == R.id.tv_contact || id == R.id.tv_contact_google_play) {
            // Both contact rows share one handler, which passes the activity and the source name
            // setting.
            ActivityHelper.logClick(activity, "setting")
        } else if (id == R.id.tv_privacy) {
            // The privacy and terms pages open with the current locale's language appended as the
            // lang query value.
            ActivityHelper.openWebPage(
                activity,
                activity.getString(R.string.navigation_privacy_policy),
                "https://static.appsite.example/removevocal/privacy/gp_index.html?lang="
                    + TimeFormat.getLocale(activity).getLanguage()
            )
        } else if (id == R.id.tv_term) {
            ActivityHelper.openWebPage(
                activity,
                activity.getString(R.string.navigation_terms),
                "https://static.appsite.example/removevocal/tos/gp_index.html?lang="
                    + TimeFormat.getLocale(activity).getLanguage()
            )
        } else if (id == R.id.tv_privacy_google_play) {
            ActivityHelper.openWebPage(
                activity,
                activity.getString(R.string.privacy_policy),
                "https://static.appsite.example/removevocal/privacy/gp_index.html?lang="
                    + TimeFormat.getLocale(activity).getLanguage()
            )
        } else if (id == R.id.tv_qq_group) {
            val intent = Intent()
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3DYOUR_QQ_GROUP_KEY"))

            try {
                activity.startActivity(intent)
            } catch (ignored: Exception) {
            }
        } else if (id == R.id.tv_business) {
            ActivityHelper.openStore(activity, "com.android.vending")
        } else if (id == R.id.tv_common_problem) {
            val title = getString(R.string.chord_page_menu_q18_a0)
            val locale = TimeFormat.getLocale(activity)
            WebActivity.start(
                activity,
                title,
                String.format(
                    locale,
                    "https://static.appsite.example/removevocal/help/gp_detail.html?lang=%s&q=q%d",
                    locale.getLanguage(),
                    18
                )
            )
        } else if (id == R.id.tv_logout) {
            val build = ActivityDialogBuilder(activity)
            build.setMessage(R.string.logout_message)
            build.setPositiveButton(
                    R.string.positive_ok,
                    ConfirmClickListener(3)
                )
                .setNegativeButton(
                    R.string.negative_no, null
                )
                .show()
        }
    }

    /**
     * Marks the fragment destroyed and resets codeVerified, which the rate branch set to true. It
     * also clears both callbacks on the shared rate state, so that state no longer holds the
     * callback built around this fragment's activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        Analytics.codeVerified = false
        RateDialog.rateState.callback = null
        RateDialog.rateState.onRated = null
    }

    override fun onPause() {
        super.onPause()
        // Stops the poll task while paused, so it does not run for a screen that is not in front.
        mHandler.removeCallbacks(refreshRunnable)
    }

    override fun onResume() {
        super.onResume()
        // Removing before posting leaves at most one pending copy of the poll task, even if
        // onResume runs twice without a pause in between.
        mHandler.removeCallbacks(refreshRunnable)
        mHandler.post(refreshRunnable)
        // A second action is scheduled one second after each resume.
        mHandler.postDelayed(ActionRunnable(this@SettingFragment, 26), 1000L)
        Analytics.checkRatePrompt(this.getActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = this.getActivity()
        if (activity is AppCompatActivity) {
            val appCompatActivity: AppCompatActivity = activity
            val advertCV: LinearLayout = view.findViewById<LinearLayout>(R.id.ad_container)!!
            val logoutCV = logoutCv
        }
    }
}
