/*
 * Drives a search screen: it reads a keyword from a text field, runs it against one site through
 * SearchRepository and SearchPager, and shows paged hits in Compose with sort and facet chips
 * above them. The filter LiveData fields are the shared state; setting any of them refreshes the
 * labels and reruns performSearch. performSearch records the query in shared preferences, swaps in
 * a new pager, and then fetches facets and the total in the background. Those facets feed
 * buildFacetGroups, which the facet dialog draws with plain views through the companion functions,
 * loading a year's months on demand and writing the choice back to yearMonthFilter when the dialog
 * closes. The binding exists only between onCreateView and onDestroyView, and each method that
 * dereferences it must run in that window.
 */
package tw.zallevia.voler.fragments

import android.app.Dialog
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.paging.compose.collectAsLazyPagingItems
import com.google.gson.Gson
import tw.zallevia.voler.databinding.FragmentSearchBinding
import tw.zallevia.voler.models.FacetGroup
import app.ui.FilterOption
import app.ui.SearchApplyClickListener
import app.ui.SearchFilterAction
import coil3.compose.AsyncImage
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import tw.zallevia.voler.pagingSources.SearchPager
import tw.zallevia.voler.repositories.SearchRepository
import androidx.preference.PreferenceManager
import android.view.inputmethod.InputMethodManager
import tw.zallevia.voler.R
import app.ui.BookFragmentArgs
import app.ui.BookPublisherFragmentArgs
import app.ui.SearchActionLambda
import app.ui.SearchClickListener
import app.ui.SearchFragmentLambda
import app.ui.FragmentLambda
import androidx.compose.runtime.NonRestartableComposable
import app.announcement.ActionDispatcher
import app.bookshelf.ui.MultiTypeListAdapter
import androidx.compose.runtime.currentComposer
import androidx.recyclerview.widget.LinearLayoutManager
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.SearchFacet
import tw.zallevia.voler.enums.SearchOrder
import tw.zallevia.voler.enums.SearchScope
import tw.zallevia.voler.enums.SearchSort
import tw.zallevia.voler.models.CategoryPackModel
import tw.zallevia.voler.protocols.TclCategoriesNodeModel
import tw.zallevia.voler.protocols.TclCoverImageUrl
import tw.zallevia.voler.protocols.TclSearchPayloadFacets
import tw.zallevia.voler.protocols.TclSearchPayloadFacetsBucketsItem
import tw.zallevia.voler.protocols.TclSearchPayloadHitItem

class SearchFragment : Fragment() {

    /**
     * Set in onCreateView and nulled in onDestroyView, so the forced reads elsewhere assume a live
     * view.
     */
    var binding: FragmentSearchBinding? = null
    /**
     * Holds the pager of the latest search as Compose state, so replacing it recomposes the
     * results list. performSearch also compares against it to drop stale background fetches.
     */
    var searchState by mutableStateOf<SearchPager?>(null)
    /** The hits of the current search, shown above them. */
    var totalCount by mutableStateOf(0)
    /**
     * Read from the "siteId" argument in onCreate. Without arguments it stays unset, and any
     * search or facet lookup would throw on access.
     */
    lateinit var siteId: String
    private var currentPage = 0
    /**
     * Facets of the current search's first page. It stays null until that fetch finishes, which
     * hides the filter bar and makes buildFacetGroups return nothing.
     */
    private var facets: TclSearchPayloadFacets? = null

    /**
     * The four filters that each search reads. The observers registered in onViewCreated refresh
     * the labels and rerun the search whenever a value is set. yearMonthFilter holds any facet key
     * of the form code:value, including category, type and layout keys, or null for no facet.
     */
    val scopeFilter: MutableLiveData<SearchScope> by lazy { MutableLiveData<SearchScope>() }
    val yearMonthFilter: MutableLiveData<String?> by lazy { MutableLiveData<String?>() }
    val sortFilter: MutableLiveData<SearchSort> by lazy { MutableLiveData<SearchSort>() }
    val orderFilter: MutableLiveData<SearchOrder> by lazy { MutableLiveData<SearchOrder>() }

    /**
     * Chip texts read by Content, where null hides the chip. Only updateSortAndFilterLabels writes
     * them.
     */
    private val sortLabel = mutableStateOf<String?>(null)
    private val filterLabel = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The defaults are set only when arguments exist. They also give the observers a value to
        // deliver when the view starts.
        arguments?.let {
            siteId = it.getString("siteId").toString()
            scopeFilter.value = SearchScope.Metadata
            sortFilter.value = SearchSort.Score
            orderFilter.value = SearchOrder.Desc
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        binding = FragmentSearchBinding.bind(view)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here lets the view hierarchy be released while the fragment itself
        // lives on.
        binding = null
    }

    /**
     * Wires the search field, history list, filter bar and header to their actions. The filter
     * observers are registered on the view lifecycle, so they stop with the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.searchBookCompose.setContent {
            SearchFragmentLambda(this, 0).invoke(currentComposer, 0)
        }
        // Runs before any search, so the filter bar starts hidden because facets is still null.
        refreshLabels()

        binding!!.searchImage.setOnClickListener(SearchClickListener(this, 0))

        binding!!.searchClearImage.setOnClickListener(SearchClickListener(this, 1))

        // The clear icon shows only while the field has text.
        binding!!.searchEditText.doAfterTextChanged { text ->
            binding!!.searchClearImage.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        binding!!.historyView.layoutManager = LinearLayoutManager(requireContext())
        // Focus shows the history list and losing focus hides it. performSearch clears focus, so a
        // search also hides the list.
        binding!!.searchEditText.setOnFocusChangeListener { _, hasFocus ->
            binding!!.historyLayout.visibility = if (hasFocus) View.VISIBLE else View.GONE
            // The history adapter reads the stored searches once, so a new one is set each time.
            if (hasFocus) binding!!.historyView.adapter = MultiTypeListAdapter(requireContext(), this)
        }

        // Only the down event of Enter starts the search and is consumed. Other keys return false
        // and reach the field as usual.
        binding!!.searchEditText.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                performSearch(searchButtonClicked = true)
                true
            } else {
                false
            }
        }

        binding!!.historyLayout.setOnClickListener(SearchClickListener(this, 2))

        // Observers receive the current value when the view starts. Scope, sort and order already
        // hold values from onCreate, so each calls performSearch once at start. With an empty
        // field that does nothing, and passing false suppresses the toast.
        scopeFilter.observe(viewLifecycleOwner) {
            refreshLabels()
            performSearch(searchButtonClicked = false)
        }
        binding!!.searchScopeLayout.setOnClickListener(SearchClickListener(this, 3))

        sortFilter.observe(viewLifecycleOwner) {
            refreshLabels()
            performSearch(searchButtonClicked = false)
        }
        orderFilter.observe(viewLifecycleOwner) {
            refreshLabels()
            performSearch(searchButtonClicked = false)
        }

        binding!!.searchSortLayout.setOnClickListener(SearchClickListener(this, 4))
        // yearMonthFilter starts with no value, so this observer first fires when the dialog or a
        // chip sets it.
        yearMonthFilter.observe(viewLifecycleOwner) {
            refreshLabels()
            performSearch(searchButtonClicked = false)
        }

        binding!!.searchFilterLayout.setOnClickListener(SearchClickListener(this, 5))

        // Tapping the header back image removes the stored search history and writes the change
        // synchronously with commit.
        binding!!.headerBackImage.setOnClickListener {
            val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
            editor.remove("search_history")
            editor.commit()
        }

        // A search opened from a hit (SearchSiteTarget) runs its query at once.
        arguments?.getString("query")?.let {
            binding!!.searchEditText.setText(it)
            performSearch(searchButtonClicked = true)
        }

        binding!!.root.setOnClickListener(SearchClickListener(this, 7))
    }

    /** The facet filter dialog; the chosen facet is applied when it closes. */
    fun showFilterDialog() {
        // The dialog holds a ScrollView over a column whose first child is the clear row and
        // second the option container.
        val container = LinearLayout(requireContext())
        container.orientation = LinearLayout.VERTICAL
        val scrollView = ScrollView(requireContext())
        val dialog = Dialog(requireContext())
        dialog.setContentView(scrollView)
        // selectedKey, expandedYear and loadingYear are mutable holders shared by reference with
        // every row listener, so a click can change them and the next redraw reads the new values.
        // selectedKey starts from the current facet, so the active choice is checked on open.
        // LiveData notifies on every assignment, so each dismissal reruns the search even when
        // nothing changed.
        val selectedKey = Ref.ObjectRef<Any?>()
        selectedKey.element = yearMonthFilter.value
        // The chosen facet is applied when the dialog closes.
        dialog.setOnDismissListener { yearMonthFilter.value = selectedKey.element as String? }
        // Built from the facets of the latest search. Before any search has finished, it is empty
        // and the dialog shows only the clear row.
        val groups = buildFacetGroups()
        val expandedYear = Ref.ObjectRef<Any?>()
        val loadingYear = Ref.ObjectRef<Any?>()
        // Caches fetched months per year string. The map is created per call, so the cache lasts
        // only as long as this dialog.
        val monthsByYear = LinkedHashMap<String, Any?>()
        // The clear row above the groups resets the choice and the open year.
        val clear = TextView(requireContext())
        clear.text = "清除"
        clear.setPadding(dpToPx(25), dpToPx(8), dpToPx(25), dpToPx(8))
        clear.setOnClickListener(
            SearchApplyClickListener(selectedKey, expandedYear, container, groups, this, loadingYear, monthsByYear, dialog)
        )
        // Only the container is rebuilt by renderFilterOptions, so the clear row above it stays in
        // place across redraws.
        val column = LinearLayout(requireContext())
        column.orientation = LinearLayout.VERTICAL
        column.addView(clear)
        column.addView(container)
        scrollView.addView(column)
        // Draws the groups once. Later redraws come from the row listeners and loadFacet, using
        // the same holders.
        renderFilterOptions(
            container,
            groups,
            this,
            selectedKey,
            expandedYear,
            loadingYear,
            monthsByYear,
            dialog
        )
        dialog.show()
    }

    @Composable
    fun Content() {
        // Reading the two states here subscribes this composable, so a label change recomposes the
        // chip row.
        val sortName = sortLabel.value
        val filterName = filterLabel.value
        // With neither chip, nothing is emitted, and the row and its bottom padding disappear.
        if (sortName == null && filterName == null) {
            return
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(start = 25.dp, top = 6.dp, end = 25.dp, bottom = 22.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (sortName != null) {
                // The sort chip restores the default Score and Desc. Each assignment notifies its
                // own observer, so two label refreshes and two searches follow.
                renderFacetChip(sortName, Color(0x1A2F80ED), Color(0xFF2F80ED)) {
                    sortFilter.value = SearchSort.Score
                    orderFilter.value = SearchOrder.Desc
                }
            }
            if (filterName != null) {
                renderFacetChip(filterName, Color(0x1A666666), Color(0xFF333333)) {
                    // Clearing the facet makes updateSortAndFilterLabels set filterLabel to null,
                    // which removes this chip.
                    yearMonthFilter.value = null
                }
            }
        }
    }

    fun performSearch(searchButtonClicked: Boolean) {
        val text = binding!!.searchEditText.text
        // Empty text skips everything, including the history update. The toast appears only when
        // the search was asked for explicitly.
        if (!text.isNullOrEmpty()) {
            // clearFocus also hides the history list through the focus listener.
            hideKeyboard(this)
            binding!!.searchEditText.clearFocus()
            val context = requireContext()
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val latestSearchQueries = sharedPreferences.getStringSet("search_history", LinkedHashSet())!!
            ArrayList(latestSearchQueries).reverse()

            val query = binding!!.searchEditText.text.toString()
            val queries = sharedPreferences.getStringSet("search_history", LinkedHashSet())!!
            // The stored value is a set, so a query already stored adds nothing new.
            queries.add(query)
            val editor = sharedPreferences.edit()
            editor.remove("search_history")
            editor.commit()
            editor.putStringSet("search_history", queries)
            editor.commit()

            // Missing filter values fall back to Metadata scope, Score sort and Desc order,
            // matching the defaults set in onCreate.
            val model = SearchRepository(
                siteId = siteId,
                keyword = binding!!.searchEditText.text.toString(),
                scope = scopeFilter.value ?: SearchScope.Metadata,
                facet = yearMonthFilter.value,
                sort = sortFilter.value ?: SearchSort.Score,
                order = orderFilter.value ?: SearchOrder.Desc
            )
            // Each search gets its own repository and pager; earlier ones are not reused.
            val pager = SearchPager(model)
            // Assigning the new pager recomposes renderResultsPage, which starts collecting its
            // pages.
            searchState = pager

            // Launched on the view lifecycle, so leaving the view cancels the fetch.
            viewLifecycleOwner.lifecycleScope.launch {
                // A separate getData(1, 1) call on the same repository supplies the facets and
                // total for the header, apart from the pager's own loads.
                val firstPage = model.getData(1, 1)
                // A newer search may have replaced searchState while this call was suspended; its
                // result then belongs to an old query and is dropped. For example, if a search for
                // "a" is followed quickly by one for "b", the fetch for "a" finishing last would
                // otherwise overwrite the facets of "b".
                if (searchState !== pager) return@launch
                facets = firstPage.facets
                totalCount = firstPage.total
                // With facets now set, the filter bar becomes visible and a category chip can
                // resolve its name.
                refreshLabels()
            }
            return
        }
        if (searchButtonClicked) {
            Toast.makeText(requireContext(), "請輸入關鍵字", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the same request as performSearch but replaces the facet with the year facet for
     * year, so any current month or category choice is ignored here. An empty field returns an
     * empty list, and the dialog then shows its no-month hint.
     */
    suspend fun loadYearMonths(year: String): List<TclSearchPayloadFacetsBucketsItem> {
        val text = binding!!.searchEditText.text
        if (text.isNullOrEmpty()) {
            return emptyList()
        }
        val model = SearchRepository(
            siteId = siteId,
            keyword = binding!!.searchEditText.text.toString(),
            scope = scopeFilter.value ?: SearchScope.Metadata,
            facet = SearchFacet.Year.code + ":" + year,
            sort = sortFilter.value ?: SearchSort.Score,
            order = orderFilter.value ?: SearchOrder.Desc
        )
        val pagedModel = model.getData(1, 1)
        // Buckets are sorted by their string values in ascending order. A missing facet or bucket
        // list at any level yields an empty list.
        return pagedModel.facets?.year_month?.buckets?.sortedBy { it.value } ?: emptyList()
    }

    /**
     * Converts dp to pixels, truncating toward zero. At density 2.75, 25 dp gives 68.75 and
     * returns 68.
     */
    fun dpToPx(dp: Int): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }

    /**
     * Builds a 13sp hint line whose left padding is the 25 dp margin plus indent.
     * renderFilterOptions uses it with a 45 dp indent for the loading and empty-month messages.
     */
    fun createHintText(indent: Int, text: String): TextView {
        val view = TextView(requireContext())
        view.text = text
        view.textSize = 13f
        view.setTextColor(ContextCompat.getColor(requireContext(), 2131034245))
        view.setPadding(dpToPx(25) + indent, dpToPx(8), dpToPx(25), dpToPx(8))
        return view
    }

    /**
     * Builds one radio-style option: a 48 dp clickable line with the label taking the remaining
     * width and a radio button showing checked. The button itself is not clickable, so taps fall
     * through to the line and run onClick. The optional divider starts at the same inset as the
     * text, so indented rows keep their dividers aligned with their labels.
     */
    fun createOptionRow(
        label: String?,
        checked: Boolean,
        indent: Int,
        showDivider: Boolean,
        onClick: () -> Unit
    ): LinearLayout {
        val row = LinearLayout(requireContext())
        row.orientation = LinearLayout.VERTICAL
        row.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        row.background = ColorDrawable(ContextCompat.getColor(requireContext(), 2131034927))
        val line = LinearLayout(requireContext())
        line.orientation = LinearLayout.HORIZONTAL
        line.gravity = Gravity.CENTER_VERTICAL
        line.setPadding(dpToPx(25) + indent, 0, dpToPx(25), 0)
        line.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(48))
        line.setOnClickListener { onClick() }
        val labelView = TextView(requireContext())
        labelView.text = label
        labelView.textSize = 15f
        labelView.setTextColor(ContextCompat.getColor(requireContext(), 2131034905))
        labelView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        line.addView(labelView)
        val radioButton = RadioButton(requireContext())
        radioButton.isChecked = checked
        radioButton.isClickable = false
        radioButton.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        line.addView(radioButton)
        row.addView(line)
        if (showDivider) {
            val divider = View(requireContext())
            divider.background = ContextCompat.getDrawable(requireContext(), 2131165549)
            val params: ViewGroup.MarginLayoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1))
            params.marginStart = dpToPx(25) + indent
            divider.layoutParams = params
            row.addView(divider)
        }
        return row
    }

    private fun updateSortAndFilterLabels() {
        val sortValue = sortFilter.value ?: SearchSort.Score
        // The when covers each SearchSort entry. Score gives null, which hides the sort chip.
        // PublishDate reads orderFilter, showing old-to-new for Asc and new-to-old otherwise.
        sortLabel.value = when (sortValue) {
            SearchSort.Score -> null
            SearchSort.Popularity -> "熱門度"
            SearchSort.PublishDate -> {
                if (orderFilter.value == SearchOrder.Asc) "出版日期 舊到新" else "出版日期 新到舊"
            }
        }

        val facetValue = yearMonthFilter.value
        var filterVal: String? = null
        if (facetValue != null) {
            // Only keys that split into exactly two parts get a label. A key with no colon or with
            // an extra one leaves filterLabel null, so no chip shows even though the filter dot
            // does.
            val parts = facetValue.split(":")
            if (parts.size == 2) {
                when (parts[0]) {
                    SearchFacet.Category.code -> {
                        // Looks the key up among the current facet options and keeps the label up
                        // to the full-width parenthesis, which drops the count: "文學（12）" becomes
                        // "文學". Without a match, such as before facets load, the chip shows "分類".
                        val allItems = buildFacetGroups().flatMap { it.items }
                        val facetName = allItems.find { it.id == yearMonthFilter.value }?.label
                            ?.substringBefore("（") ?: "分類"
                        filterVal = facetName
                    }
                    SearchFacet.Type.code -> {
                        filterVal = facetTypeLabel(parts[1])
                    }
                    SearchFacet.Layout.code -> {
                        // Layout value "1" reads 固定式; any other value reads 流動式.
                        filterVal = if (parts[1] == "1") "固定式" else "流動式"
                    }
                    SearchFacet.Year.code -> {
                        filterVal = "${parts[1]}年"
                    }
                    SearchFacet.YearMonth.code -> {
                        // For a value such as "202403", take(4) gives "2024" and drop(4) gives
                        // "03", which parses to 3, so the chip reads "2024年3月". A non-numeric tail
                        // shows month 0.
                        val month = parts[1].drop(4).toIntOrNull() ?: 0
                        filterVal = "${parts[1].take(4)}年${month}月"
                    }
                }
            }
        }
        filterLabel.value = filterVal
    }

    /**
     * Rebuilds the bar under the search field. The bar appears only after facets arrive, the scope
     * names only Metadata and leaves other scopes blank after the prefix, and the filter dot shows
     * whenever any facet key is set. It ends by recomputing the chip labels, so every caller also
     * updates Content.
     */
    fun refreshLabels() {
        binding!!.searchScopeFilterLayout.visibility = if (facets != null) View.VISIBLE else View.GONE
        binding!!.searchScopeText.text = "範圍：" + when (scopeFilter.value) {
            SearchScope.Metadata -> resources.getString(R.string.search_scope_metadata)
            else -> ""
        }
        binding!!.searchSortText.text = "排序"
        binding!!.searchFilterText.text = "篩選"
        binding!!.searchFilterDot.visibility = if (yearMonthFilter.value != null) View.VISIBLE else View.GONE
        updateSortAndFilterLabels()
    }

    fun buildFacetGroups(): List<FacetGroup> {
        // With no facets yet, no groups at all are returned.
        val facetData = facets ?: return emptyList()

        val categoryItems = mutableListOf<FilterOption>()
        // Category names come from the categories stored for this site. If the application,
        // database or row is absent, the category group stays empty.
        val categoriesDao = TaiwanCloudLibraryApplication.instance?.chateauxDatabase?.categoriesDao()
        categoriesDao?.let { dao ->
            dao.get(siteId)?.let { entity ->
                val book = Gson().fromJson(entity.book, CategoryPackModel::class.java)
                val magazine = Gson().fromJson(entity.magazine, CategoryPackModel::class.java)
                facetData.categories?.buckets?.forEach { bucket ->
                    val fullCode = "TCL${bucket.value}"
                    var name: String? = null
                    name = findCategoryName(fullCode, book.nodes)
                    if (name == null) {
                        name = findCategoryName(fullCode, magazine.nodes)
                    }
                    name?.let {
                        categoryItems.add(FilterOption(
                            SearchFacet.Category.code + ":" + bucket.value,
                            "$it（${bucket.count}）"
                        ))
                    }
                }
            }
        }

        // The type, layout and year lists are empty when their facet or buckets are absent.
        val typeItems = facetData.type?.buckets?.map { bucket ->
            FilterOption(
                id = SearchFacet.Type.code + ":" + bucket.value,
                label = facetTypeLabel(bucket.value) + "（${bucket.count}）"
            )
        } ?: emptyList()

        val layoutItems = facetData.layout?.buckets?.mapNotNull { bucket ->
            val label = if (bucket.value == "1") "固定式" else "流動式"
            if (label.isEmpty()) null else
                FilterOption(
                    id = SearchFacet.Layout.code + ":" + bucket.value,
                    label = "$label（${bucket.count}）"
                )
        } ?: emptyList()

        // Years sort in descending string order, newest first for four-digit years. Each option
        // carries its year and isYear, so the dialog draws it with an arrow and month children.
        val yearItems = facetData.year?.buckets?.sortedByDescending { it.value }?.map { bucket ->
            FilterOption(
                id = SearchFacet.Year.code + ":" + bucket.value,
                label = "${bucket.value} 年",
                year = bucket.value,
                isYear = true
            )
        } ?: emptyList()

        // All four groups are returned in this order; renderFilterOptions skips those with no
        // items.
        return listOf(
            FacetGroup(
                title = "分類",
                items = categoryItems
            ),
            FacetGroup(
                title = "書籍種類",
                items = typeItems
            ),
            FacetGroup(
                title = "閱讀模式",
                items = layoutItems
            ),
            FacetGroup(
                title = "出版年份",
                items = yearItems
            )
        )
    }

    companion object {
        /**
         * Rebuilds the whole option list on every call, reading the shared holders to decide which
         * radio is checked, which year is open and whether its months are loading. Listeners
         * change the holders and call back into this function, so the views follow the latest
         * state. groups must hold FacetGroup values, or the cast below throws.
         */
        fun renderFilterOptions(
            container: LinearLayout,
            groups: List<*>,
            fragment: SearchFragment,
            selectedKey: Ref.ObjectRef<Any?>,
            expandedYear: Ref.ObjectRef<Any?>,
            loadingYear: Ref.ObjectRef<Any?>,
            monthsByYear: MutableMap<String, Any?>,
            dialog: Dialog
        ) {
            container.removeAllViews()
            groups.forEachIndexed { index, item ->
                val group = item as FacetGroup
                if (group.items.isNotEmpty()) {
                    // isFirst is based on position in groups, so when the category group is empty,
                    // the first visible header still gets the 16 dp top margin.
                    val isFirst = index == 0
                    val header = TextView(fragment.requireContext())
                    header.text = group.title
                    header.textSize = 13f
                    header.setTypeface(header.typeface, Typeface.BOLD)
                    header.setTextColor(ContextCompat.getColor(fragment.requireContext(), 2131034245))
                    header.setBackgroundColor(ContextCompat.getColor(fragment.requireContext(), 2131034243))
                    header.setPadding(fragment.dpToPx(25), 0, fragment.dpToPx(25), 0)
                    header.gravity = Gravity.CENTER_VERTICAL
                    val headerParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        fragment.dpToPx(34)
                    )
                    headerParams.topMargin = if (isFirst) 0 else fragment.dpToPx(16)
                    header.layoutParams = headerParams
                    container.addView(header)
                    for (option in group.items) {
                        // Year options get a custom row with a separate arrow, so selecting a year
                        // and opening its months are different taps.
                        if (option.isYear) {
                            val isSelected = selectedKey.element == option.id
                            val isExpanded = expandedYear.element == option.year
                            // onSelect runs from the row line and onToggle from the arrow. Both
                            // receive the same holders and dialog as every other row.
                            val onSelect = SearchFilterAction(
                                selectedKey, option, container, groups, fragment,
                                expandedYear, loadingYear, monthsByYear, dialog, 0
                            )
                            val onToggle = SearchFilterAction(
                                option, expandedYear, monthsByYear, loadingYear, fragment,
                                dialog, container, groups, selectedKey
                            )
                            // The year row follows the layout of createOptionRow but adds the
                            // arrow after the radio button and always draws a divider.
                            val row = LinearLayout(fragment.requireContext())
                            row.orientation = LinearLayout.VERTICAL
                            row.layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            row.background = ColorDrawable(ContextCompat.getColor(fragment.requireContext(), 2131034927))
                            val line = LinearLayout(fragment.requireContext())
                            line.orientation = LinearLayout.HORIZONTAL
                            line.gravity = Gravity.CENTER_VERTICAL
                            line.setPadding(fragment.dpToPx(25), 0, fragment.dpToPx(25), 0)
                            line.setOnClickListener { onSelect() }
                            line.layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                fragment.dpToPx(48)
                            )
                            val labelView = TextView(fragment.requireContext())
                            labelView.text = option.label
                            labelView.textSize = 15f
                            labelView.setTextColor(ContextCompat.getColor(fragment.requireContext(), 2131034905))
                            labelView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                            labelView.gravity = Gravity.CENTER_VERTICAL
                            line.addView(labelView)
                            val radioButton = RadioButton(fragment.requireContext())
                            radioButton.isChecked = isSelected
                            radioButton.isClickable = false
                            radioButton.layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            line.addView(radioButton)
                            val arrow = ImageView(fragment.requireContext())
                            // The arrow image follows the expanded state read at draw time.
                            arrow.setImageResource(if (isExpanded) 2131165450 else 2131165448)
                            arrow.setColorFilter(ContextCompat.getColor(fragment.requireContext(), 2131034245))
                            arrow.setPadding(fragment.dpToPx(8), fragment.dpToPx(8), fragment.dpToPx(8), fragment.dpToPx(8))
                            arrow.setOnClickListener { onToggle() }
                            arrow.layoutParams = LinearLayout.LayoutParams(fragment.dpToPx(36), fragment.dpToPx(36))
                            line.addView(arrow)
                            row.addView(line)
                            val divider = View(fragment.requireContext())
                            divider.background = ContextCompat.getDrawable(fragment.requireContext(), 2131165549)
                            val dividerParams: ViewGroup.MarginLayoutParams =
                                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fragment.dpToPx(1))
                            dividerParams.marginStart = fragment.dpToPx(25)
                            divider.layoutParams = dividerParams
                            row.addView(divider)
                            container.addView(row)
                            // Months of the expanded year are listed below its row.
                            if (expandedYear.element == option.year) {
                                // While loadingYear still names this year, a loading hint replaces
                                // the months; loadFacet clears it and redraws.
                                if (loadingYear.element == option.year) {
                                    container.addView(fragment.createHintText(fragment.dpToPx(45), "載入月份…"))
                                } else {
                                    @Suppress("UNCHECKED_CAST")
                                    val months = monthsByYear[option.year ?: ""] as List<FilterOption>?
                                    if (!months.isNullOrEmpty()) {
                                        // Month rows are indented 45 dp, have no divider, and are
                                        // checked when their key equals selectedKey.
                                        for (month in months) {
                                            container.addView(
                                                fragment.createOptionRow(
                                                    month.label,
                                                    selectedKey.element == month.id,
                                                    fragment.dpToPx(45),
                                                    false,
                                                    SearchFilterAction(
                                                        selectedKey, month, container, groups, fragment,
                                                        expandedYear, loadingYear, monthsByYear, dialog, 2
                                                    )
                                                )
                                            )
                                        }
                                    } else {
                                        // An expanded year that is not loading and has an empty or
                                        // missing cached list shows the no-month hint.
                                        container.addView(
                                            fragment.createHintText(fragment.dpToPx(45), "此年份無月份資料")
                                        )
                                    }
                                }
                            }
                        } else {
                            // Other options are flat rows with a divider, checked when their key
                            // is the selected one.
                            val isSelected = selectedKey.element == option.id
                            container.addView(
                                fragment.createOptionRow(
                                    option.label, isSelected, 0, true,
                                    SearchFilterAction(
                                        selectedKey, option, container, groups, fragment,
                                        expandedYear, loadingYear, monthsByYear, dialog, 3
                                    )
                                )
                            )
                        }
                    }
                }
            }
        }

        /**
         * Fetches the months of [year] into monthsByYear. The result is cached even if the dialog
         * has closed. The list is redrawn only while the dialog is still showing.
         */
        suspend fun loadFacet(
            fragment: SearchFragment,
            year: String,
            monthsByYear: MutableMap<String, Any?>,
            loadingYear: Ref.ObjectRef<Any?>,
            dialog: Dialog,
            container: LinearLayout,
            groups: List<*>,
            selectedKey: Ref.ObjectRef<Any?>,
            expandedYear: Ref.ObjectRef<Any?>
        ) {
            // Each bucket becomes an option keyed by the year-month facet code and labelled with
            // its value and count, such as "202403（5）". If loadYearMonths throws, the lines below
            // do not run and loadingYear keeps the year.
            monthsByYear[year] = fragment.loadYearMonths(year).map { bucket ->
                FilterOption(
                    SearchFacet.YearMonth.code + ":" + bucket.value,
                    "${bucket.value}（${bucket.count}）"
                )
            }
            // Clears the loading mark whichever year it holds, so the next redraw shows the cached
            // months.
            loadingYear.element = null
            if (dialog.isShowing) {
                renderFilterOptions(
                    container, groups, fragment, selectedKey,
                    expandedYear, loadingYear, monthsByYear, dialog
                )
            }
        }

        /**
         * Searches the category tree depth first, checking each node before its children; the
         * first match in that order wins. A node with null children ends the descent on that
         * branch, and no match anywhere returns null.
         */
        fun findCategoryName(
            targetId: String,
            nodes: List<TclCategoriesNodeModel>
        ): String? {
            for (node in nodes) {
                if (node.id == targetId) return node.name
                node.nodes?.let { children ->
                    findCategoryName(targetId, children)?.let { return it }
                }
            }
            return null
        }

        /**
         * Maps type facet codes to display names. Any other code, including an empty one, reads
         * 書籍.
         */
        fun facetTypeLabel(value: String): String = when (value) {
            "30" -> "漫畫"
            "40" -> "繪本"
            "50" -> "報紙"
            "21" -> "期刊"
            "20" -> "雜誌"
            else -> "書籍"
        }

        // Removes the highlight markers that the search service puts around matches.
        fun stripHighlightMarkers(text: String): String {
            // Both markers are removed as literal, case-sensitive text: "a*#*b*%*c" becomes "abc".
            return text.replace("*#*", "", false).replace("*%*", "", false)
        }
    }

    /**
     * Collects the given pager's flow inside composition, so passing a different pager from
     * searchState switches the list to its pages. A null state, before any search, shows nothing.
     * The list body comes from ActionDispatcher, given the collected items and this fragment.
     */
    @Composable
    fun renderResultsPage(state: SearchPager?) {
        if (state != null) {
            val results = state.flow.collectAsLazyPagingItems()
            LazyColumn {
                ActionDispatcher(12, results, this@SearchFragment).invoke(this)
            }
        }
    }

    /**
     * Draws one hit as a cover on the left and a column of title, creators, publisher and series.
     * A null item draws nothing.
     */
    @Composable
    fun ResultItem(item: TclSearchPayloadHitItem?) {
        if (item == null) return

        Row(
            modifier = Modifier
                .padding(start = 25.dp, top = 0.dp, end = 25.dp, bottom = 20.dp)
        ) {
            CoverImage(
                bookId = item.fields.id,
                coverImageUrl = item.coverImageUrl
            )

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 15.dp)
            ) {
                renderTitle(bookId = item.fields.id, title = item.fields.title)
                renderCreators(bookId = item.fields.id, creators = item.fields.creators)
                renderPublisher(
                    publisher = item.fields.publisher,
                    publisherId = item.publisherId
                )
                renderSeries(title = item.fields.series)
            }
        }
    }

    /**
     * Wraps its body in a restart group so Compose can rerun just this call, using the
     * FragmentLambda given to updateScope with the same book id and cover. The 100 by 142 dp image
     * loads the medium cover and opens the book page on tap.
     */
    @Composable
    @NonRestartableComposable
    fun CoverImage(
        bookId: String,
        coverImageUrl: TclCoverImageUrl
    ) {
        val composer = currentComposer
        composer.startRestartGroup(1424913431)
        AsyncImage(
            model = coverImageUrl.medium,
            contentDescription = null,
            modifier = Modifier
                .width(100.dp)
                .height(142.dp)
                .clickable {
                    findNavController().navigate(BookFragmentArgs(bookId))
                }
        )
        composer.endRestartGroup()?.updateScope(FragmentLambda(this, bookId, coverImageUrl, 0, 6))
    }

    @Composable
    @NonRestartableComposable
    fun renderTitle(bookId: String, title: String) {
        val composer = currentComposer
        composer.startRestartGroup(-1718574390)
        Text(
            text = Html.fromHtml(
                stripHighlightMarkers(title),
                Html.FROM_HTML_MODE_LEGACY
            ).toString(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .clickable {
                    findNavController().navigate(BookFragmentArgs(bookId))
                },
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        composer.endRestartGroup()?.updateScope(FragmentLambda(this, bookId, title, 0, 4))
    }

    @Composable
    @NonRestartableComposable
    fun renderCreators(bookId: String, creators: List<String>?) {
        // A null list returns before the restart group opens, so nothing is drawn or registered.
        if (creators == null) return
        val composer = currentComposer
        composer.startRestartGroup(-1023871580)
        // A tap searches the site again for the first creator.
        val creator = Html.fromHtml(stripHighlightMarkers(creators.firstOrNull() ?: ""), Html.FROM_HTML_MODE_LEGACY).toString()
        // All creators are shown on one line, joined with "、". An empty list yields an empty line,
        // and a tap then passes an empty creator.
        Text(
            text = Html.fromHtml(
                stripHighlightMarkers(creators.joinToString("、")),
                Html.FROM_HTML_MODE_LEGACY
            ).toString(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 5.dp)
                .clickable {
                    SearchActionLambda(this@SearchFragment, creator, 3).invoke()
                },
            fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        composer.endRestartGroup()?.updateScope(FragmentLambda(this, bookId, creators, 0, 5))
    }

    @Composable
    @JvmName("renderFacetChip")
    fun renderFacetChip(
        text: String,
        backgroundColor: Color,
        textColor: Color,
        onClick: () -> Unit
    ) {
        // clip comes before background so the fill follows the pill shape, and clickable comes
        // before padding so the padding is part of the touch area. The trailing × marks the chip
        // as removable.
        Text(
            text = "$text  ×",
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(backgroundColor)
                .clickable { onClick() }
                .padding(horizontal = 12.dp, vertical = 6.dp),
            color = textColor,
            fontSize = 13.sp
        )
    }

    @androidx.compose.runtime.Composable
    @NonRestartableComposable
    fun renderPublisher(publisher: String, publisherId: Int?) {
        val composer = currentComposer
        composer.startRestartGroup(372961120)
        // The same cleaned text is both shown and passed to the publisher page, so that page gets
        // the name without markers or markup.
        val text = Html.fromHtml(stripHighlightMarkers(publisher), Html.FROM_HTML_MODE_LEGACY).toString()
        Text(
            text = text,
            modifier = Modifier
                .padding(top = 15.dp)
                .then(
                    if (publisherId != null) {
                        Modifier.clickable {
                            findNavController().navigate(BookPublisherFragmentArgs(siteId, publisherId, text))
                        }
                    } else {
                        Modifier
                    }
                ),
            color = Color(
                resources.getColor(
                    if (publisherId != null) R.color.common_link_blue_text else R.color.common_away, null
                )
            ),
            fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        composer.endRestartGroup()?.updateScope(FragmentLambda(this, publisher, publisherId, 0, 3))
    }

    @Composable
    fun renderSeries(title: String?) {
        // A null or empty series draws nothing.
        if (title.isNullOrEmpty()) return

        // Unlike the title, the series only loses its markers and is not parsed as HTML.
        val cleanTitle = stripHighlightMarkers(title)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
        ) {
            Text(
                text = "系列：",
                color = Color(resources.getColor(R.color.common_away, null)),
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = cleanTitle,
                modifier = Modifier
                    .clickable {
                        // Tapping the series puts its name in the search field and searches it,
                        // which also adds it to the stored history.
                        binding!!.searchEditText.setText(cleanTitle)
                        performSearch(searchButtonClicked = true)
                    },
                color = Color(
                    resources.getColor(
                        R.color.common_link_blue_text, null
                    )
                ),
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/** Hides the soft keyboard of the fragment's view. */
internal fun hideKeyboard(fragment: Fragment) {
    // Without a view there is no window token, so the call returns without touching the keyboard.
    val view = fragment.view ?: return
    (fragment.requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}
