package lv.inpass.edlusapp.ui.cardregistration;

import app.cardregistration.AccountAdapter;
import app.cardregistration.CardRegistrationViewModel;
import app.cardregistration.SearchCloseListener;
import app.cardregistration.StateObserver;
import app.cardregistration.ViewModelFactory;
import app.databinding.CardRegistrationBinding;
import app.ui.common.ClickDispatcher;
import app.ui.common.QueryFunction;

import android.app.ProgressDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.math.BigInteger;
import java.util.ArrayList;

import lv.inpass.edlusapp.EdlusApplication;
import lv.inpass.edlusapp.R;

/**
 * Card registration: pick an account (or open the screen for one with the extra "account-id"),
 * hold the new card to the reader, and the backend links the card to the account.
 */
public class CardRegistrationActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    public CardRegistrationViewModel viewModel;

    public AccountAdapter adapter;

    public ProgressDialog progressDialog;

    public ProgressDialog syncDialog;

    /**
     * Set when the screen was opened for one account: scanning for it starts when the screen is in
     * front, and cancelling the scan closes the screen.
     */
    public Long accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CardRegistrationBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_card_registration);
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        binding.toolbar.setNavigationOnClickListener(new ClickDispatcher(2, this));
        binding.toolbar.inflateMenu(R.menu.search_menu);
        final SearchView searchView = (SearchView) binding.toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // getLongExtra would return 0 when the extra is absent. Checking first keeps accountId
        // null, which means the account is picked from the list.
        if (getIntent().hasExtra("account-id")) {
            accountId = getIntent().getLongExtra("account-id", 0L);
        }

        // The NFC adapter is null on a device without NFC. onPause checks for that before
        // disabling dispatch.
        final ViewModelFactory factory = new ViewModelFactory((EdlusApplication) getApplication(), NfcAdapter.getDefaultAdapter(this));
        viewModel = new ViewModelProvider(this, factory).get(CardRegistrationViewModel.class);

        adapter = new AccountAdapter();
        // Starts empty so the list can draw before the first search result arrives.
        adapter.accounts = new ArrayList<>();
        adapter.closeListener = new SearchCloseListener(this);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(adapter.closeListener);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);

        // The search text is the view model's message; each change switches the list to the
        // accounts whose name matches.
        Transformations.switchMap(viewModel.message, new QueryFunction(viewModel, 1)).observe(this, new StateObserver(this, 0));
        viewModel.scanning.observe(this, new StateObserver(this, 1));
        viewModel.busy.observe(this, new StateObserver(this, 2));
        viewModel.countdown.observe(this, new StateObserver(this, 3));
        viewModel.responseResult.observe(this, new StateObserver(this, 4));
        viewModel.statusResult.observe(this, new StateObserver(this, 5));
        // The backend's reply ends the request and posts responseResult or statusResult.
        viewModel.api.callback.cardResult.observe(this, viewModel.timeoutTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Foreground dispatch only runs while the screen is in front: a scan cut off by onPause
        // goes on, and a screen opened for one account scans for it until a request was sent.
        final Long target = viewModel.scanTarget;
        if (target != null) {
            viewModel.enableScanning(this, target);
        } else if (accountId != null && viewModel.timer == null) {
            viewModel.enableScanning(this, accountId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // scanTarget is kept: a tag arrives through onNewIntent after onPause.
        final NfcAdapter adapter = viewModel.nfcAdapter;
        if (adapter != null) {
            // Must run before onPause returns, while the activity is still resumed.
            adapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final Long target = viewModel.scanTarget;
        // Missing for intents that did not come from a tag.
        final byte[] tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        // Only a tag read while scanning for an account is registered.
        if (target == null || tagId == null) {
            return;
        }

        // target was read above, so the request still names the account being scanned for,
        // whatever disableScanning does to scanTarget.
        viewModel.disableScanning(this);
        // The serial sent is the card id the main screen reads from the same tag (the tag id as an
        // unsigned big-endian number).
        viewModel.requestRegistration(String.valueOf(new BigInteger(1, tagId).longValue()), target);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change reruns the account search through switchMap.
        viewModel.message.setValue(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        viewModel.message.setValue(query);
        // False lets the search view close the keyboard.
        return false;
    }
}
