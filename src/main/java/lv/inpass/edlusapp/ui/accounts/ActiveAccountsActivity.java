/*
 * Shows a searchable list of accounts on a toolbar screen. onCreate wires the toolbar, the search
 * view and the recycler view, then gets the view model through a factory that carries the
 * application. Every text change or submit writes the view model's query. A switchMap over that
 * query supplies the list, which is observed for as long as this activity's lifecycle is active.
 */
package lv.inpass.edlusapp.ui.accounts;

import app.databinding.RecyclerToolbarBinding;
import app.ui.common.AccountsAdapter;
import app.ui.common.AccountsViewModel;
import app.ui.common.ClickDispatcher;
import app.ui.common.QueryFunction;
import app.ui.common.SwitchingObserver;
import app.ui.common.ViewModelFactory;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import lv.inpass.edlusapp.EdlusApplication;
import lv.inpass.edlusapp.R;

/**
 * Lists the accounts with an open arrival record; the toolbar's search filters them by name.
 */
public class ActiveAccountsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    public AccountsAdapter adapter;

    public AccountsViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RecyclerToolbarBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_active_accounts);
        binding.toolbar.setTitle(R.string.active_accounts_title);
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        binding.toolbar.setNavigationOnClickListener(new ClickDispatcher(0, this));
        // The menu must be inflated before the search item's action view can be looked up.
        binding.toolbar.inflateMenu(R.menu.search_menu);
        final SearchView searchView = (SearchView) binding.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);

        adapter = new AccountsAdapter();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);

        final ViewModelFactory factory = new ViewModelFactory();
        // The application is set on the factory before the provider asks it for a view model; if
        // one is already held for this activity, that one is returned instead of a new one.
        factory.application = (EdlusApplication) getApplication();
        viewModel = new ViewModelProvider(this, factory).get(AccountsViewModel.class);
        // Each query switches the list to the matching open records.
        Transformations.switchMap(viewModel.query, new QueryFunction(viewModel, 0)).observe(this, new SwitchingObserver(0, this));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Called on the main thread for each keystroke, so setValue is allowed; switchMap drops
        // the previous query's source and follows only the newest.
        viewModel.query.setValue(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        viewModel.query.setValue(query);
        // False lets the search view close the keyboard.
        return false;
    }
}
