/*
 * Shows the saved play areas as a scrolling list and sends the user to the editor. onCreateView
 * inflates the layout. onViewCreated then wires the views, creates the repository and adapter, and
 * collects repository.allPlayAreas while the view exists. Each emitted list replaces the adapter
 * contents and switches between the list and the empty-state view. Tapping a row passes its id
 * under "play_area_id", while the add button navigates with no arguments.
 */
package fr.alvatro.vibeandseek

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import fr.alvatro.vibeandseek.data.PlayAreaRepository

import kotlinx.coroutines.launch

class PlayAreaListFragment : Fragment() {

    private lateinit var repository: PlayAreaRepository
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyState: View
    private lateinit var fabAddZone: FloatingActionButton
    /**
     * Nullable so the collect lambda calls it through ?.; it is assigned in onViewCreated before
     * collection starts.
     */
    private var adapter: PlayAreaAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_play_area_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        repository   = PlayAreaRepository(requireContext())
        recyclerView = view.findViewById(R.id.recycler_view)
        emptyState   = view.findViewById(R.id.empty_state)
        fabAddZone   = view.findViewById(R.id.fab_add_zone)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = PlayAreaAdapter { playArea ->
            // Tap on an item → open editor with its ID
            val bundle = Bundle().apply { putLong("play_area_id", playArea.id) }
            findNavController().navigate(
                R.id.action_playAreaListFragment_to_playAreaEditorFragment,
                bundle
            )
        }
        recyclerView.adapter = adapter

        fabAddZone.setOnClickListener {
            // Navigate to editor with no ID = creation mode
            findNavController().navigate(
                R.id.action_playAreaListFragment_to_playAreaEditorFragment
            )
        }

        // Tied to viewLifecycleOwner, so collection is cancelled when the view is destroyed and
        // does not outlive the views it updates.
        viewLifecycleOwner.lifecycleScope.launch {
            repository.allPlayAreas.collect { list ->
                adapter?.submitList(list)
                // An empty list shows only the empty state, and a list with one or more rows hides
                // it and shows the RecyclerView.
                emptyState.visibility    = if (list.isEmpty()) View.VISIBLE else View.GONE
                recyclerView.visibility  = if (list.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }
}
