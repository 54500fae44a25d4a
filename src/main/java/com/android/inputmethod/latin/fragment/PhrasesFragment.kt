/*
 * Shows the phrase list kept by the hosting PhrasesActivity, which outlives this fragment's view.
 * Each new view gets a fresh adapter refilled from that list, and only an empty list triggers the
 * first page fetch. The scroll listener shows a load-more button when the last row is on screen
 * and the adapter is not loading. Tapping it raises the page number and flags the adapter as
 * loading until its next addItems. The fetch is handed to the activity after a delay,
 * getPhraseTranslation appends single translated entries, and row taps open the detail screen.
 */
package com.android.inputmethod.latin.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.inputmethod.latin.R
import com.android.inputmethod.latin.activity.PhrasesActivity
import com.android.inputmethod.latin.adapter.PhrasesListAdapter
import com.android.inputmethod.latin.application.MainApplication
import com.android.inputmethod.latin.database.entity.PhrasesEntity
import com.android.inputmethod.latin.databinding.FragmentPhrasesBinding
import com.android.inputmethod.latin.interfaces.OnPhraseAdapterItemClickListener
import com.android.inputmethod.latin.util.NotificationTranslationTask
import com.android.inputmethod.latin.util.TaskRunner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PhrasesFragment : Fragment(), OnPhraseAdapterItemClickListener {

    private lateinit var binding: FragmentPhrasesBinding
    /**
     * Held on the fragment instance, so it survives view recreation but starts at 0 in a new
     * instance.
     */
    private var currentPage = 0
    lateinit var adapter: PhrasesListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentPhrasesBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        // The activity's list survives view recreation, so returning from the detail screen reuses
        // it rather than fetching page 0 again.
        if ((activity as PhrasesActivity).getPhraseList().size <= 0) {
            loadInitialData()
        }
        if ((activity as PhrasesActivity).isFromNotification()) {
            (activity as PhrasesActivity).setFromNotification(false)
            val action =
                PhrasesFragmentDirections.actionPhrasesFragmentToPhraseDetailFragment((activity as PhrasesActivity).getWord().toString())
            findNavController().navigate(action)
        }
        binding.buttonLoadMore.setOnClickListener {
            // Hiding the button at once keeps a second tap from raising currentPage again before
            // the next scroll check.
            binding.buttonLoadMore.visibility = View.GONE
            loadMoreData()
        }
    }

    /**
     * Translates one entry through TaskRunner.executeAsync. When a result arrives, it stores the
     * result's string form as the translation and appends the entry to the adapter first and then
     * to the activity's list.
     */
    fun getPhraseTranslation(wordData: PhrasesEntity) {
        val taskRunner = TaskRunner()
        val textTask = NotificationTranslationTask(
            MainApplication.context,
            wordData.phrase,
            object : NotificationTranslationTask.iOnDataFetched {
                override fun setDataInPageWithResult(result: Any) {
                    // Results that arrive while the list is hidden (detail screen open) are kept, and a
                    // recreated view shows them. Only a fragment that has left its activity drops them.
                    if(activity != null){
                        try {
                            // The result is typed Any, so the template stores its toString() form.
                            wordData.translation = "$result"
                        } catch (e: Exception) {
                            wordData.translation = ""
                        }
                        adapter.addItems(listOf(wordData))
                        (activity as PhrasesActivity).getPhraseList().add(wordData)
                    }

                }

                override fun showProgressBar() {

                }

                override fun hideProgressBar() {

                }

            })
        taskRunner.executeAsync(textTask)
    }

    private fun setupRecyclerView() {
        adapter = PhrasesListAdapter(requireContext(), this)
        binding.recPhrases.adapter = adapter
        binding.recPhrases.layoutManager = LinearLayoutManager(requireContext())
        // Refills the new adapter with everything the activity already holds; addItems also resets
        // isLoading to false.
        adapter.addItems((activity as PhrasesActivity).getPhraseList())

        // Add scroll listener
        binding.recPhrases.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isLastItemCompletelyDisplayed(recyclerView)) {
                    // Keeps the button hidden at the bottom of the list until addItems clears
                    // isLoading after a load-more request.
                    if (!adapter.isLoading) {
                        binding.buttonLoadMore.visibility = View.VISIBLE
                    } else {
                        binding.buttonLoadMore.visibility = View.GONE
                    }

                }else{
                    binding.buttonLoadMore.visibility = View.GONE
                }
            }
        })
    }

    private fun isLastItemCompletelyDisplayed(recyclerView: RecyclerView): Boolean {
        if (recyclerView.adapter != null && recyclerView.adapter?.itemCount != 0) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            // Compares against the last visible position, so a partly shown last row counts: with
            // 20 items, this becomes true once position 19 appears.
            return layoutManager.itemCount - 1 == lastVisibleItemPosition
        }
        return false
    }

    private fun loadInitialData() {
        currentPage = 0
        fetchData(currentPage)
    }

    private fun loadMoreData() {
        // Incremented before the fetch, so the first load-more tap asks for page 1 after the
        // initial page 0.
        currentPage++
        adapter.isLoading = true
        fetchData(currentPage)
    }

    private fun fetchData(page: Int) {
        // Fetch data after a short delay
        binding.loadingProgressBar.visibility = View.VISIBLE

        // Posts to the main thread after 1000 ms, and the IO coroutine then calls the activity;
        // the progress bar is hidden right after the launch rather than when that call returns.
        Handler(Looper.getMainLooper()).postDelayed({
            CoroutineScope(Dispatchers.IO).launch {
                // The same ten category names are sent for every page.
                val categories = listOf("Greetings",
                    "Travel",
                    "Food",
                    "Shopping",
                    "Health",
                    "Emergency",
                    "Work",
                    "Education",
                    "Entertainment",
                    "Transport")
                // A screen left within the delay has no activity any more, so nothing is fetched.
                (activity as? PhrasesActivity)?.fetchDataBlock(categories, currentPage)
            }
            binding.loadingProgressBar.visibility = View.GONE
        }, 1000)
    }

    override fun onAdapterItemClick(phrase: PhrasesEntity) {
        // Pop back to the phrases list, saving its state
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.phrases_fragment, false, true)
            // Restore the state of destinations in the back stack
            .setRestoreState(true)
            .build()

        // Pass the phrase to PhraseDetailFragment
        val bundle = Bundle().apply {
            // Stored under "phrase", the key that PhraseDetailFragmentArgs.fromBundle reads and
            // requires, so leaving it out makes that read throw.
            putString("phrase", phrase.phrase)
        }

        // Navigate to PhraseDetailFragment
        findNavController().navigate(R.id.phrase_detail_fragment, bundle, navOptions)

    }
}
