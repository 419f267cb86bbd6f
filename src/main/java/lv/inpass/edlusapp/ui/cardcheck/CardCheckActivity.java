/*
 * Reads NFC cards while this screen is in front and looks each one up in the local database.
 * onCreate builds the view model with the NFC adapter and four DAOs. onResume and onPause switch
 * foreground dispatch on and off, so a scanned tag arrives as a new intent. onNewIntent turns the
 * tag id into a card id, queries on the IO scheduler and hands the card or an error to the view
 * model.
 */
package lv.inpass.edlusapp.ui.cardcheck;

import app.databinding.CardCheckBinding;
import app.reactive.observers.BlockingObserver;
import app.ui.cardcheck.CardCheckObserver;
import app.ui.cardcheck.CardCheckViewModel;
import app.ui.cardcheck.CardCheckViewModelFactory;
import app.ui.cardcheck.CardLoadConsumer;
import app.ui.common.ClickDispatcher;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import java.math.BigInteger;
import java.util.NoSuchElementException;

import lv.inpass.edlusapp.R;
import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.domain.EdlusCard;

import schedulers.SchedulerFactory;

/**
 * Card lookup: a card held to the reader while this screen is in front is looked up, and its
 * account, company and latest arrival are shown in a dialog.
 */
public class CardCheckActivity extends AppCompatActivity {

    public CardCheckViewModel viewModel;

    public AppCompatDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CardCheckBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_card_check);
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        binding.toolbar.setNavigationOnClickListener(new ClickDispatcher(1, this));

        final EdlusDatabase db = EdlusDatabase.getInstance(this);
        final CardCheckViewModelFactory factory = new CardCheckViewModelFactory();
        // getDefaultAdapter returns null on a device without NFC, which is why onResume and
        // onPause check it.
        factory.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        factory.cardDao = db.getCardDao();
        factory.accountDao = db.getAccountDao();
        factory.companyDao = db.getCompanyDao();
        factory.arrivalDao = db.getArrivalRecordDao();
        viewModel = new ViewModelProvider(this, factory).get(CardCheckViewModel.class);
        viewModel.cardLiveData.observe(this, new CardCheckObserver(this, 0));
        viewModel.errorMessage.observe(this, new CardCheckObserver(this, 1));
    }

    @Override
    public void onResume() {
        super.onResume();
        final NfcAdapter adapter = viewModel.nfcAdapter;
        // As on the main screen: a scanned tag reaches this running activity through onNewIntent.
        if (adapter != null && adapter.isEnabled()) {
            // SINGLE_TOP makes the dispatched tag reach this instance through onNewIntent instead
            // of starting another activity.
            final Intent intent = new Intent(this, getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // From Android 12 a PendingIntent must declare mutability, and it has to be mutable so
            // the system can add the tag extras.
            final int mutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_MUTABLE
                    : 0;
            // Null filters and tech lists send every discovered tag to this activity.
            adapter.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0, intent, mutable), null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        final NfcAdapter adapter = viewModel.nfcAdapter;
        if (adapter != null) {
            // Foreground dispatch is only allowed while the activity is resumed, so it is released
            // as soon as the activity pauses.
            adapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final byte[] tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        // An intent without a tag id is ignored.
        if (tagId == null) {
            return;
        }

        // The tag id read as an unsigned big-endian number is the card id, as on the main screen.
        final long cardId = new BigInteger(1, tagId).longValue();
        // Signum 1 reads the tag bytes as unsigned: bytes 04 A1 give 4 × 256 + 161 = 1185, and
        // longValue keeps only the low 64 bits of a longer id. The lookup blocks, so it runs on
        // the IO scheduler rather than on the main thread.
        SchedulerFactory.IO.scheduleDirect(new Runnable() {
            @Override
            public void run() {
                final BlockingObserver<EdlusCard> observer = new BlockingObserver<>(1);
                final EdlusCard card;
                try {
                    // blockingGet waits for the query to finish; a RuntimeException thrown while
                    // subscribing or waiting is caught and passed to the view model in place of a
                    // card.
                    viewModel.cardDao.getCardById(cardId).subscribe(observer);
                    card = observer.blockingGet();
                } catch (RuntimeException e) {
                    new CardLoadConsumer(viewModel, 1).accept(e);
                    return;
                }

                // The query completes empty for an unknown or disabled card: reported as not found.
                if (card == null) {
                    new CardLoadConsumer(viewModel, 1).accept(new NoSuchElementException());
                    return;
                }

                // Only a found card takes this path, with a different second argument from the two
                // error paths above.
                new CardLoadConsumer(viewModel, 0).accept(card);
            }
        });
    }
}
