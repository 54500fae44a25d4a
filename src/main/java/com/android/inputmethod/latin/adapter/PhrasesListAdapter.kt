/*
 * Binds a growing list of phrase entries to RecyclerView rows. addItems appends a batch and
 * notifies only the inserted range. onBindViewHolder fills each row and forwards card taps to the
 * listener given at construction. isLoading is shared with the owning screen, which sets it before
 * asking for more, and addItems clears it.
 */
package com.android.inputmethod.latin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.inputmethod.latin.database.entity.PhrasesEntity
import com.android.inputmethod.latin.databinding.PhrasesListItemBinding
import com.android.inputmethod.latin.interfaces.OnPhraseAdapterItemClickListener
import com.android.inputmethod.latin.preference.KeyboardPreferences

class PhrasesListAdapter(
    private val context: Context,
    private val onAdapterItemClickListener: OnPhraseAdapterItemClickListener
) : RecyclerView.Adapter<PhrasesListAdapter.ItemViewHolder>() {
    private val items = mutableListOf<PhrasesEntity>()
    var isLoading = false

    class ItemViewHolder(val binding: PhrasesListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = PhrasesListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.binding.apply {
            difficultyChip.text = item.difficulty
            // Read on every bind, so a changed setting shows on rows bound afterwards; when
            // getLanguage() is true the translation goes on the left and the phrase on the right.
            val preferences = KeyboardPreferences(context)
            if (preferences.getLanguage()) {
                txtPhraseLeft.text = item.translation
                txtPhraseRight.text = item.phrase
            } else {
                txtPhraseLeft.text = item.phrase
                txtPhraseRight.text = item.translation
            }

            parentCardview.setOnClickListener {
                onAdapterItemClickListener.onAdapterItemClick(item)
            }
        }
    }

    override fun getItemCount() = items.size

    fun addItems(newItems: List<PhrasesEntity>) {
        // The old size is the first new position: with 10 rows and 5 new ones, positions 10 to 14
        // are reported as inserted.
        val size = items.size
        items.addAll(newItems)
        notifyItemRangeInserted(size, newItems.size)
        isLoading = false
    }

    fun getLastItemId(): Int? {
        return if (items.isNotEmpty()) {
            items[items.size - 1].id
        } else {
            0
        }
    }
}
