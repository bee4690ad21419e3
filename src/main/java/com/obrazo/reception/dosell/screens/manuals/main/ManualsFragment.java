/*
 * Fragment that lists the three manuals as plain text rows and passes the tapped row's position to
 * its presenter. The presenter forwards the position to a router built on the host activity, which
 * swaps the matching manual into the activity's container. Dagger injects the presenter through a
 * module created per injection.
 */
package com.obrazo.reception.dosell.screens.manuals.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.dosell.screens.manuals.main.di.ManualsFragmentModule;
import com.strikersoft.mvp_template.MVPBaseFragment;

public class ManualsFragment extends MVPBaseFragment<ManualsFragmentContract.View, ManualsFragmentViewState, ManualsFragmentContract.Router, ManualsFragmentContract.Presenter<ManualsFragmentViewState>>
        implements ManualsFragmentContract.View {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager, which adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_manuals, container, false);
        ListView listViewManuals = view.findViewById(R.id.listViewManuals);
        // The order gives the positions the router opens.
        listViewManuals.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.dosell_manual_connect),
                getString(R.string.dosell_manual_fill_medication),
                getString(R.string.dosell_manual_unload_strip)}));
        // Only the row position travels on, so reordering the array above changes which manual
        // each row opens.
        listViewManuals.setOnItemClickListener((parent, item, position, id) -> presenter.openManual(position));
        return view;
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new ManualsFragmentModule())
                .inject(this);
    }

    @Override
    protected ManualsFragmentContract.Router initRouter() {
        // The router holds the host activity so that its transactions target the activity's shared
        // container rather than this fragment's children.
        return new ManualsFragmentRouter(getActivity());
    }
}
