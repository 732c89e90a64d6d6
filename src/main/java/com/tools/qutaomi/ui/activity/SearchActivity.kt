/*
 * Shows a search box above a SearchResultFragment, with a list of past searches below it. initData
 * reuses the fragment that the FragmentManager restored into fl_result, or else adds a new one
 * built from the banner extras. It then wires the search button, the keyboard's search action and
 * the clear button, and draws the log. Every search goes through search(), which hands the text to
 * the fragment and shows the log only for empty text. A keyword extra is put into the box in
 * initData but is searched only in onPostCreate. The page loads nothing of its own, so sendRequest
 * and setData do nothing.
 */
package com.tools.qutaomi.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.utils.AppPrefs
import com.tools.qutaomi.R
import com.tools.qutaomi.ui.fragment.SearchResultFragment

class SearchActivity : BaseActivity<Unit>() {

    companion object {
        /**
         * A null keyword is stored as a null extra. Starting an activity from a context that is
         * not an Activity needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
         */
        fun start(context: Context, keyword: String?, bannerId: Int, bannerType: Int) {
            val intent = Intent(context, SearchActivity::class.java)
                .putExtra("keyword", keyword)
                .putExtra("banner_id", bannerId)
                .putExtra("banner_type", bannerType)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var fragment: SearchResultFragment
    private lateinit var etSearch: EditText

    override fun childLayoutResID(): Int? = R.layout.activity_search

    override fun useLoadingLayout(): Boolean = false

    override fun initData() {
        etSearch = findViewById(R.id.et_search)
        // commitNow attaches the new fragment at once, so search() can call setSearchText on it
        // right away. Reusing a restored fragment keeps a recreated activity from stacking a
        // second one in fl_result.
        fragment = supportFragmentManager.findFragmentById(R.id.fl_result) as? SearchResultFragment
            ?: SearchResultFragment.newInstance(
                intent.getIntExtra("banner_id", 0),
                intent.getIntExtra("banner_type", 0)
            ).also { supportFragmentManager.beginTransaction().add(R.id.fl_result, it).commitNow() }

        findViewById<View>(R.id.tv_search).setOnClickListener { search(etSearch.text.toString()) }
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(etSearch.text.toString())
                true
            } else {
                false
            }
        }
        findViewById<View>(R.id.tv_clear).setOnClickListener {
            AppPrefs.clearSearchLogTasks()
            showSearchLog()
        }
        showSearchLog()
        // This only fills the box. The search itself runs in onPostCreate, and only on a fresh
        // start, so a recreated activity does not search again.
        intent.getStringExtra("keyword")?.let { etSearch.setText(it) }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The fragment's list exists only after onStart, so a keyword passed in is searched here.
        val keyword = intent.getStringExtra("keyword")
        if (savedInstanceState == null && !keyword.isNullOrEmpty()) search(keyword)
    }

    private fun search(text: String) {
        fragment.setSearchText(text)
        // Submitting an empty box shows the search log again; any other text hides it behind the
        // results.
        findViewById<View>(R.id.ll_search_log).visibility = if (text.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showSearchLog() {
        val items = findViewById<LinearLayout>(R.id.ll_log_items)
        // Rows are removed first, so redrawing after a clear or a new search does not repeat
        // entries.
        items.removeAllViews()
        AppPrefs.getSearchLogTasks().forEach { log ->
            val padding = (10 * resources.displayMetrics.density).toInt()
            items.addView(TextView(this).apply {
                text = log
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    etSearch.setText(log)
                    search(log)
                }
            })
        }
    }

    /** Called by SearchResultFragment after it logs a search. */
    fun onSearchItemClick() = showSearchLog()

    override fun sendRequest(tag: String, success: (Unit?) -> Unit, error: () -> Unit) {
    }

    override fun setData(data: Unit) {
    }
}
