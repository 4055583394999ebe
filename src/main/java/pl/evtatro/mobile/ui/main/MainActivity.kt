/*
 * Hosts the signed-in main screen: users without a session are sent to login, and a bar of five
 * text tabs is wired to a Navigation controller whose current destination drives which tab is
 * highlighted. The tabs, toolbar menu items and fire-danger chips that appear depend on the
 * function and role read from SessionManager, and "pilot" users start on nav_piloci. MainViewModel
 * supplies LiveData for fire-danger zones, unread chat and per-tab fire alerts, which rebuild the
 * chips and start or stop endlessly repeating text-colour pulses on the tabs. Polling starts at
 * the end of onCreate and stops in onDestroy, while logout tears down services, socket, session
 * and API client before returning to login.
 */
package pl.evtatro.mobile.ui.main

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.api.SocketManager
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.databinding.ActivityMainBinding
import pl.evtatro.mobile.service.AlertService
import pl.evtatro.mobile.service.FlightGpsService
import pl.evtatro.mobile.ui.login.LoginActivity
import pl.evtatro.mobile.util.AppUpdater

/**
 * Owns the tab highlight state and the three pulse animators, and these must stay consistent:
 * setActiveNav leaves a tab alone while its animator runs.
 */
class MainActivity : AppCompatActivity() {

    lateinit var binding: ActivityMainBinding
    lateinit var sessionManager: SessionManager
    lateinit var viewModel: MainViewModel

    /**
     * Destination id of the highlighted tab, or -1 when the current destination is not one of the
     * five tabs; the click guards compare against it.
     */
    private var activeNavId = R.id.nav_dyzury

    // Nav TextViews
    private val navLinks = mutableListOf<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sessionManager = SessionManager(this)
        // Returns before viewModel is assigned, which is why onDestroy checks isInitialized before
        // calling stopPolling.
        if (!sessionManager.isLoggedIn()) {
            goToLogin()
            return
        }

        viewModel = ViewModelProvider(this, MainViewModelFactory(sessionManager))
            .get(MainViewModel::class.java)

        // The cast assumes the navHostFragment container holds a NavHostFragment; anything else
        // throws ClassCastException here.
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.navHostFragment) as NavHostFragment
        val navController = navHostFragment.navController

        val isPilot = sessionManager.getUserFunction() == "pilot"
        val hasPilotAccess = sessionManager.hasPilotModule()

        navLinks.addAll(listOf(binding.navDyzury, binding.navPatrole, binding.navPiloci, binding.navMapa, binding.navCzat))
        val navMap = mapOf(
            binding.navDyzury  to R.id.nav_dyzury,
            binding.navPatrole to R.id.nav_patrole,
            binding.navPiloci  to R.id.nav_piloci,
            binding.navMapa    to R.id.nav_mapa,
            binding.navCzat    to R.id.nav_czat
        )

        navMap.forEach { (tv, id) ->
            tv.setOnClickListener {
                // Navigation is skipped only when both the highlight and the controller already
                // sit on the target, so re-tapping the current tab does not push a duplicate
                // entry.
                if (activeNavId == id && navController.currentDestination?.id == id) return@setOnClickListener
                navController.navigate(id)
                setActiveNav(id)
            }
        }

        // Pilots see only the piloci and mapa tabs and no fire-danger row.
        if (isPilot) {
            binding.navDyzury.visibility = View.GONE
            binding.navPatrole.visibility = View.GONE
            binding.navCzat.visibility = View.GONE
            binding.navPiloci.visibility = View.VISIBLE
            binding.llFireDangerWrapper.visibility = View.GONE
            // Set start destination directly
            val graph = navController.navInflater.inflate(R.navigation.nav_graph)
            graph.setStartDestination(R.id.nav_piloci)
            navController.graph = graph
        } else {
            // Non-pilots get the piloci tab only when their session has the pilot module.
            if (hasPilotAccess) binding.navPiloci.visibility = View.VISIBLE
            // dyrektor/nadleśniczy nie mają dostępu do czatu
            if (sessionManager.getUserRole() in listOf("dyrektor", "nadlesniczy")) {
                binding.navCzat.visibility = View.GONE
            }
        }

        // initial active nav
        val initialDest = if (isPilot) R.id.nav_piloci else R.id.nav_dyzury

        // Logo = home
        binding.navLogo.setOnClickListener {
            // Same duplicate-navigation guard as the tabs, aimed at the role-dependent home
            // destination.
            if (activeNavId == initialDest && navController.currentDestination?.id == initialDest) return@setOnClickListener
            navController.navigate(initialDest)
            setActiveNav(initialDest)
        }
        // Highlights the home tab at once, before the first destination-changed callback arrives.
        setActiveNav(initialDest)

        // Sync nav highlight when destination changes (back press, toolbar menu, etc.)
        navController.addOnDestinationChangedListener { _, dest, _ ->
            if (navMap.values.contains(dest.id)) {
                // Any destination reached by back press or the toolbar menu also updates the tab
                // highlight here.
                setActiveNav(dest.id)
            } else {
                // Not a top-level nav destination — deactivate all
                activeNavId = -1
                // No tab id equals -1, so every tab gets the secondary colour, except the dyzury
                // and patrole tabs while their pulse animators run.
                setActiveNav(-1)
            }
            // Opening dyzury, patrole or piloci counts as seeing the fires, so the view model can
            // clear its fire alerts.
            if (dest.id == R.id.nav_dyzury || dest.id == R.id.nav_patrole || dest.id == R.id.nav_piloci) {
                viewModel.markFiresSeen()
            }
        }

        // Toolbar menu
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_dziennik     -> {
                    // The permission is checked again at click time, in addition to the menu-item
                    // visibility set below.
                    if (sessionManager.canManageUsers() || sessionManager.getUserFunction() == "dyzurny") {
                        navController.navigate(R.id.nav_dziennik)
                    }
                    true
                }
                R.id.menu_historia     -> { navController.navigate(R.id.nav_historia); true }
                R.id.menu_users        -> { if (sessionManager.canManageUsers()) navController.navigate(R.id.nav_users); true }
                R.id.menu_instrukcja   -> { navController.navigate(R.id.nav_instrukcja); true }
                R.id.menu_change_password -> { navController.navigate(R.id.nav_change_password); true }
                R.id.menu_update       -> { AppUpdater.checkForUpdate(this, sessionManager); true }
                R.id.menu_logout       -> { logout(); true }
                else -> false
            }
        }

        // Show/hide menu items
        val menu = binding.toolbar.menu
        // The dziennik item shows for non-pilots who can manage users or whose function is
        // "dyzurny", matching the click-time check.
        menu.findItem(R.id.menu_dziennik)?.isVisible = !isPilot && (sessionManager.canManageUsers() || sessionManager.getUserFunction() == "dyzurny")
        // Hidden for the "patrol" and "pilot" functions, so pilots never see historia.
        menu.findItem(R.id.menu_historia)?.isVisible = sessionManager.getUserFunction() !in listOf("patrol", "pilot")
        menu.findItem(R.id.menu_users)?.isVisible = !isPilot && sessionManager.canManageUsers()
        // Username in logout item
        val username = sessionManager.getUserFullName()
        // An empty name leaves the logout item's default title in place.
        if (username.isNotEmpty()) {
            menu.findItem(R.id.menu_logout)?.title = "Wyloguj ($username)"
        }

        // SZPL — hidden for pilot, tekstowy dla admin, chipy dla innych
        val isAdmin = sessionManager.getUserRole() == "admin"
        // Three cases: pilots see no row, admins get one fixed chip without observing fireDanger,
        // and everyone else gets one chip per zone from the view model.
        if (isPilot) {
            binding.llFireDangerWrapper.visibility = View.GONE
        } else if (isAdmin) {
            binding.llFireDangerWrapper.visibility = View.VISIBLE
            val tv = TextView(this).apply {
                text = "SZPL"
                textSize = 12f
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setPadding(12, 4, 12, 4)
                val bg = GradientDrawable().apply {
                    setColor(Color.parseColor("#6b7280"))
                    // The corner radius is 8dp converted to pixels, for example 16px at density
                    // 2.0; the padding above is in raw pixels and does not scale.
                    cornerRadius = 8f * resources.displayMetrics.density
                }
                background = bg
                setOnClickListener {
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.traxelektronik.pl/pogoda/las/index.php")))
                }
            }
            binding.llFireDanger.addView(tv)
        } else {
            viewModel.fireDanger.observe(this) { dto ->
                binding.llFireDanger.removeAllViews()
                // A null value or an empty zone list hides the whole row, toggle included.
                if (dto == null || dto.zones.isEmpty()) {
                    binding.llFireDangerWrapper.visibility = View.GONE
                    return@observe
                }
                binding.llFireDangerWrapper.visibility = View.VISIBLE
                // The timestamp suffix is added only when both date and hour are non-empty;
                // otherwise the labels carry no time.
                val dateInfo = if (dto.date.isNotEmpty() && dto.hour.isNotEmpty()) " (${dto.date} ${dto.hour})" else ""
                for (z in dto.zones) {
                    // Levels 0 to 3 each get their own colour, and any other level, negative ones
                    // included, gets the fallback colour.
                    val bgColor = when (z.level) {
                        0 -> Color.parseColor("#3b82f6")
                        1 -> Color.parseColor("#22c55e")
                        2 -> Color.parseColor("#eab308")
                        3 -> Color.parseColor("#ef4444")
                        else -> Color.parseColor("#6b7280")
                    }
                    // For example, zone 5 at level 2 with an empty hour gives "strefa 5 SZPL 2",
                    // and a level of -1 gives "strefa 5 brak danych" with no timestamp.
                    val label = if (z.level >= 0) "strefa ${z.zone} SZPL ${z.level}$dateInfo"
                                else "strefa ${z.zone} brak danych"
                    val tv = TextView(this).apply {
                        text = label
                        textSize = 12f
                        setTypeface(typeface, Typeface.BOLD)
                        setTextColor(Color.WHITE)
                        gravity = Gravity.CENTER
                        setPadding(12, 4, 12, 4)
                        val bg = GradientDrawable().apply {
                            setColor(bgColor)
                            cornerRadius = 8f * resources.displayMetrics.density
                        }
                        background = bg
                        setOnClickListener {
                            startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.traxelektronik.pl/pogoda/las/index.php")))
                        }
                    }
                    binding.llFireDanger.addView(tv)
                }
            }
        }

        // Zwijanie/rozwijanie wiersza SZPL
        binding.tvFireDangerToggle.setOnClickListener {
            // szplExpanded starts false, so the first tap shows the chip row and sets the arrow to
            // the expanded form.
            szplExpanded = !szplExpanded
            binding.llFireDanger.visibility = if (szplExpanded) View.VISIBLE else View.GONE
            binding.tvFireDangerToggle.text = if (szplExpanded) "▼ SZPL" else "▶ SZPL"
        }

        // Czat pulsuje gdy są nieprzeczytane wiadomości
        viewModel.chatUnread.observe(this) { unread ->
            if (unread) chatAnimator = startPulse(binding.navCzat, Color.parseColor("#ef4444"), chatAnimator)
            else {
                // Cancelling leaves the text at whatever colour the pulse had reached, so the
                // static tab colour is restored explicitly.
                stopPulse(binding.navCzat, chatAnimator)
                chatAnimator = null
                binding.navCzat.setTextColor(ContextCompat.getColor(this,
                    if (activeNavId == R.id.nav_czat) R.color.primary else R.color.text_secondary))
            }
        }

        // Pulsowanie koloru tekstu zakładki na pasku dolnym przy alercie pożarowym
        viewModel.dyzuryFireAlert.observe(this) { alert ->
            dyzuryAnimator?.cancel()
            // Any previous animator is cancelled first, so at most one pulse runs on this tab and
            // a change between "confirmed" and "suspicion" swaps colours cleanly.
            dyzuryAnimator = null
            when (alert) {
                "confirmed" -> {
                    dyzuryAnimator = createPulseAnimator(binding.navDyzury, Color.parseColor("#ef4444"))
                    dyzuryAnimator?.start()
                }
                "suspicion" -> {
                    dyzuryAnimator = createPulseAnimator(binding.navDyzury, Color.parseColor("#f59e0b"))
                    dyzuryAnimator?.start()
                }
                else -> binding.navDyzury.setTextColor(
                    if (activeNavId == R.id.nav_dyzury)
                        ContextCompat.getColor(this, R.color.primary)
                    else
                        ContextCompat.getColor(this, R.color.text_secondary)
                )
            }
        }
        // Same alert-to-pulse logic as for dyzury, applied to the patrole tab and its own
        // animator.
        viewModel.patroleFireAlert.observe(this) { alert ->
            patroleAnimator?.cancel()
            patroleAnimator = null
            when (alert) {
                "confirmed" -> {
                    patroleAnimator = createPulseAnimator(binding.navPatrole, Color.parseColor("#ef4444"))
                    patroleAnimator?.start()
                }
                "suspicion" -> {
                    patroleAnimator = createPulseAnimator(binding.navPatrole, Color.parseColor("#f59e0b"))
                    patroleAnimator?.start()
                }
                else -> binding.navPatrole.setTextColor(
                    if (activeNavId == R.id.nav_patrole)
                        ContextCompat.getColor(this, R.color.primary)
                    else
                        ContextCompat.getColor(this, R.color.text_secondary)
                )
            }
        }

        // Polling starts only after every observer is registered.
        viewModel.startPolling()

        // Start foreground alert service
        startForegroundService(Intent(this, AlertService::class.java))
    }

    private fun createPulseAnimator(tv: TextView, baseColor: Int): ObjectAnimator {
        // The pulse target keeps the base RGB at 30% of its alpha; a fully opaque base (alpha 255)
        // fades to alpha 76.
        val pulseColor = Color.argb(
            (Color.alpha(baseColor) * 0.3f).toInt(),
            Color.red(baseColor),
            Color.green(baseColor),
            Color.blue(baseColor)
        )
        // ofArgb drives setTextColor through colour space for 1500 ms in each direction and
        // repeats until cancelled.
        return ObjectAnimator.ofArgb(tv, "textColor", baseColor, pulseColor).apply {
            duration = 1500
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    /**
     * The old animator passed in is cancelled, and the caller must store the returned one so it
     * can be stopped later.
     */
    private fun startPulse(tv: TextView, baseColor: Int, animator: ObjectAnimator?): ObjectAnimator {
        animator?.cancel()
        val anim = createPulseAnimator(tv, baseColor)
        anim.start()
        return anim
    }

    /**
     * Only cancels the animator; callers restore the tab colour themselves afterwards.
     */
    private fun stopPulse(tv: TextView, animator: ObjectAnimator?) {
        animator?.cancel()
    }

    /**
     * The id-to-tab map is rebuilt on each call and every tab is recoloured; tabs whose alert
     * pulse is running are skipped so the pulse keeps control of their colour.
     */
    private fun setActiveNav(destId: Int) {
        activeNavId = destId
        val primary = ContextCompat.getColor(this, R.color.primary)
        val secondary = ContextCompat.getColor(this, R.color.text_secondary)
        val entries = mapOf(
            R.id.nav_dyzury  to binding.navDyzury,
            R.id.nav_patrole to binding.navPatrole,
            R.id.nav_piloci  to binding.navPiloci,
            R.id.nav_mapa    to binding.navMapa,
            R.id.nav_czat    to binding.navCzat
        )
        entries.forEach { (id, tv) ->
            if (id == R.id.nav_dyzury && dyzuryAnimator?.isRunning == true) return@forEach
            if (id == R.id.nav_patrole && patroleAnimator?.isRunning == true) return@forEach
            tv.setTextColor(if (id == destId) primary else secondary)
        }
    }

    /**
     * Each animator is null while its tab shows no pulse; all three run forever once started, so
     * onDestroy cancels them.
     */
    private var dyzuryAnimator: ObjectAnimator? = null
    private var patroleAnimator: ObjectAnimator? = null
    private var chatAnimator: ObjectAnimator? = null
    /**
     * Tracks only the toggle state and is not restored after recreation.
     */
    private var szplExpanded = false

    /**
     * Both services are stopped, the socket closed, the session cleared and the API client reset
     * before the login screen opens, so the next login starts from an empty session.
     */
    fun logout() {
        stopService(Intent(this, FlightGpsService::class.java))
        stopService(Intent(this, AlertService::class.java))
        SocketManager.disconnect()
        sessionManager.clear()
        ApiClient.reset()
        goToLogin()
    }

    private fun goToLogin() {
        startActivity(Intent(this, LoginActivity::class.java).apply {
            // CLEAR_TASK with NEW_TASK empties the back stack, so Back from login cannot return
            // here.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        finish()
    }

    override fun onDestroy() {
        dyzuryAnimator?.cancel()
        patroleAnimator?.cancel()
        chatAnimator?.cancel()
        // viewModel is unset when onCreate redirected to login, so calling stopPolling unguarded
        // would throw.
        if (::viewModel.isInitialized) viewModel.stopPolling()
        super.onDestroy()
    }
}
