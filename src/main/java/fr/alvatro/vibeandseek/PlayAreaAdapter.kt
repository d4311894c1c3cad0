/*
 * Shows play areas as cards giving each area's name and its polygon vertex count, and reports a
 * tapped area through onClick. Callers push a whole new list through submitList, which makes the
 * RecyclerView rebind every visible row.
 */
package fr.alvatro.vibeandseek

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import fr.alvatro.vibeandseek.data.PlayArea
import fr.alvatro.vibeandseek.data.PolygonVerticesConverter

internal class PlayAreaAdapter(
    private val onClick: (PlayArea) -> Unit
) : RecyclerView.Adapter<PlayAreaAdapter.ViewHolder>() {

    private var areas: List<PlayArea> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<PlayArea>) {
        areas = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val card = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.play_area_item, parent, false) as MaterialCardView

        return ViewHolder(card)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val area = areas[position]
        holder.bind(area)

        // The listener captures the area bound at this moment and is replaced on each rebind, so a
        // recycled card always reports the area it currently shows.
        holder.itemView.setOnClickListener {
            onClick(area)
        }
    }

    override fun getItemCount(): Int = areas.size

    class ViewHolder(private val card: MaterialCardView)
        : RecyclerView.ViewHolder(card) {

        private val nameView: TextView =
            card.findViewById(R.id.zone_name)

        private val detailsView: TextView =
            card.findViewById(R.id.zone_details)

        fun bind(area: PlayArea) {
            nameView.text = area.name
            // The stored polygonVertices value is decoded only to count vertices, e.g. a triangle
            // shows 3 through zone_item_format.
            val vertices = PolygonVerticesConverter.toList(area.polygonVertices)

            detailsView.text = String.format(
                card.context.getString(R.string.zone_item_format) , vertices.size)
        }

    }
}
