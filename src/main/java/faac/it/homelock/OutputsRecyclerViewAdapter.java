/*
 * Lists outputs in a RecyclerView as one header row followed by one checkbox row per output, and
 * forwards each toggle to the listener together with that output. Position 0 is always the header,
 * so every output row sits one position after its list index.
 */
package faac.it.homelock;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

public class OutputsRecyclerViewAdapter extends RecyclerView.Adapter
{
	private static final int HEADER_TYPE = 0;
	private static final int OUTPUT_TYPE = 1;

	List<Output> outputs;
	OnOutputInteractionListener listener;

	public OutputsRecyclerViewAdapter(OnOutputInteractionListener listener, List<Output> outputs)
	{
		this.outputs = outputs;
		this.listener = listener;
	}

	@Override
	public int getItemCount()
	{
		// The extra row is the header, so an empty list still shows one row.
		return outputs.size() + 1;
	}

	@Override
	public int getItemViewType(int position)
	{
		return (position == 0) ? HEADER_TYPE : OUTPUT_TYPE;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder viewHolder;
		if(viewType == OUTPUT_TYPE)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.output_row, parent, false);
			viewHolder = new OutputViewHolder(view);
		}
		else
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_row, parent, false);
			viewHolder = new HeaderViewHolder(view);
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if(position == 0)
		{
			HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
			headerViewHolder.name.setText(R.string.title_output);
		}
		else
		{
			OutputViewHolder outputViewHolder = (OutputViewHolder) holder;
			// Shifted by the header. Example: position 3 binds outputs.get(2).
			Output output = outputs.get(position - 1);

			outputViewHolder.name.setText(output.getName());
			// Removes the listener attached in an earlier bind before setChecked, so restoring the
			// state of a recycled row does not report a toggle for the wrong output.
			outputViewHolder.checkbox.setOnCheckedChangeListener(null);
			outputViewHolder.checkbox.setChecked(output.isActive());
			outputViewHolder.checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
				// Passes the output rather than the new checked state. With a null listener
				// toggles are ignored.
				if(listener != null)
					listener.onOutputClicked(output);
			});
		}
	}

	class OutputViewHolder extends RecyclerView.ViewHolder
	{

		public TextView name;
		public CheckBox checkbox;

		public OutputViewHolder(View view)
		{
			super(view);
			name = view.findViewById(R.id.name);
			checkbox = view.findViewById(R.id.checkBox);
		}
	}
}
