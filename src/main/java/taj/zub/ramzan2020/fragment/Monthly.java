/*
 * Lists the Ramzan calendar rows from DatabaseHelper in a RecyclerView. onCreateView opens the
 * helper, and initRecyclerView loads the whole list into an ArrayList, hands it to MonthlyAdapter
 * and closes the helper.
 */
package taj.zub.ramzan2020.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import taj.zub.ramzan2020.R;
import taj.zub.ramzan2020.adapter.MonthlyAdapter;
import taj.zub.ramzan2020.database.DatabaseHelper;
import taj.zub.ramzan2020.model.CalendarDate;

public class Monthly extends Fragment {

    private DatabaseHelper databaseHelper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monthly, container, false);
        databaseHelper = new DatabaseHelper(requireContext());
        initRecyclerView(view);
        return view;
    }

    private void initRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        final ArrayList<CalendarDate> ramzanCalendar = databaseHelper.getRamzanCalendar();
        MonthlyAdapter monthlyAdapter = new MonthlyAdapter(ramzanCalendar, getContext());
        // A grid with a single span lays the items out as one column.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(monthlyAdapter);
        // The helper is closed only after the list is fully loaded, and the adapter has already
        // been given that ArrayList.
        databaseHelper.close();
    }

}
