package verbs.itipton.com.verbconjugationsandroid.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.TenseHeader;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.TenseItem;
import verbs.itipton.com.verbconjugationsandroid.fragments.display.TenseValue;

/**
 * Shows tense headers and checkable tense rows in one list, each with its own layout. The checkbox
 * and row taps write the selection back into the TenseValue, so the list itself holds the chosen
 * tenses.
 */
public class TensesArrayAdapter extends ArrayAdapter<TenseItem>
{  
	  private final FragmentActivity context;
	  private final List<TenseItem> tenses;

	  public TensesArrayAdapter(FragmentActivity context, List<TenseItem> tenses) {  
	    super(context, android.R.layout.simple_list_item_1, tenses);  
	    this.context = context;  
	    this.tenses = tenses;
	  }  
	  
	  @Override
	  public int getViewTypeCount(){
		  // Header rows are type 0 and value rows type 1, so a recycled view always has the layout
		  // of its type.
		  return 2;
	  }

	  @Override
	  public int getItemViewType(int position){
		  TenseItem item = tenses.get(position);
		  if (item instanceof TenseHeader) return 0;
		  if (item instanceof TenseValue) return 1;
		  // Any other item returns IGNORE_ITEM_VIEW_TYPE, whose views the list does not recycle.
		  return Adapter.IGNORE_ITEM_VIEW_TYPE;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {

	    final TenseItem item = tenses.get(position);
	    
	    // Inflates only when no recycled view was given. Recycled views come from the same type's
	    // pool, so the layout already matches.
	    if (convertView == null) {
	    	
	      LayoutInflater inflater = context.getLayoutInflater();
	      switch (getItemViewType(position)){
	      	case 0: 
	      	convertView = inflater.inflate(R.layout.tense_header, parent, false);
	      	break;
	      	
	      	case 1: 
	      	convertView = inflater.inflate(R.layout.tense_value_row, parent, false);
	      	break;

	      	default:
	      	// Items that are neither a header nor a value get this layout and fall through both
	      	// branches below unbound.
	      	convertView = inflater.inflate(R.layout.conjugation_item, parent, false);
	      }
	    }

	    if (item instanceof TenseHeader) {	    	
		      TextView tv = convertView.findViewById(R.id.tense_header);
		      if (tv != null) {
		    	  tv.setText(((TenseHeader) item).header);
		      }
		      // Headers have no click action.
		      convertView.setOnClickListener(null);
	    }
	    else if (item instanceof TenseValue) {
	    	final TenseValue tenseValue = (TenseValue) item;

	      TextView tv = convertView.findViewById(R.id.tense_text);
	      CheckBox cb = convertView.findViewById(R.id.tense_checkbox);
	      
	      if (tv != null) {
	    	  tv.setText(tenseValue.tense);
	      }
	      if (cb != null){
	    	  // The listener is removed before setChecked. Otherwise setting the state on a
	    	  // recycled box would fire the previous row's listener and change that item's
	    	  // selection.
	    	  cb.setOnCheckedChangeListener(null);
	    	  cb.setChecked(tenseValue.isSelected);
	    	  cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					tenseValue.isSelected = isChecked;
				}	    		  
	    	  });
	      }
	      
	      // Tapping anywhere on the row toggles the box. Its change listener then updates
	      // isSelected, so taps and checks end in the same state.
	      convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CheckBox cb = v.findViewById(R.id.tense_checkbox);
				if (cb != null) {
					cb.toggle();
				}
			}
	      });
	    }

	    return convertView;  
	  }  
}
