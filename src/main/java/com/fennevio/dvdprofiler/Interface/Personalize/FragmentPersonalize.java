/*
 * Edits where a disc sits in the active collection and its personal details: category, wish
 * priority, collection number, and purchase or gift date, place or giver and price. onStart loads
 * the working DVDProfile once, from a cache file when adding or from the database otherwise.
 * refreshViews redraws the panels the chosen category uses, while the updating flag keeps input
 * listeners from writing back. Pickers write into the profile through the listener interfaces, and
 * the Done item runs saveChanges, which records a change entry, saves the profile, refreshes
 * collection state and finishes the activity.
 */
package com.fennevio.dvdprofiler.Interface.Personalize;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.fennevio.dvdprofiler.FragmentSelectValues;
import com.fennevio.dvdprofiler.Interface.UserPickEdit.DisplayType;
import com.fennevio.dvdprofiler.Interface.UserPickEdit.FragmentUserList;
import com.fennevio.dvdprofiler.Interface.UserPickEdit.UserSelectionListener;
import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.Collection.CollectionItem;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDUser;
import com.fennevio.dvdprofiler.Model.DVD.DvdRecord;
import com.fennevio.dvdprofiler.Model.DVD.Money;
import com.fennevio.dvdprofiler.Model.constants.ChangeType;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.CurrencyType;
import com.fennevio.dvdprofiler.Model.constants.GChangeType;
import com.fennevio.dvdprofiler.Model.sync.ChangeEntry;
import com.fennevio.dvdprofiler.Model.sync.ChangeLog;
import com.fennevio.dvdprofiler.Model.sync.CollectionChange;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.ValueSelectionListener;
import com.fennevio.dvdprofiler.dialogs.ChoiceListener;
import com.fennevio.dvdprofiler.dialogs.DialogIconChoices;
import com.fennevio.dvdprofiler.dialogs.IconChoice;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

public class FragmentPersonalize extends SherlockFragment implements RetailerSelectListener, UserSelectionListener, ValueSelectionListener, ChoiceListener {

    public PersonalizeCallbacks listener = null;

	/**
	 * Working copy edited by every handler; it stays null until onStart first runs, and that null
	 * check limits loading to once per fragment instance.
	 */
	DVDProfile dvd = null;
    /**
     * The category the disc had when loaded, compared in saveChanges to flag a move;
     * CollectionTypeNone when adding.
     */
    private CollectionType originalCollectionType = null;
	/**
	 * Set while refreshViews writes into the widgets, so text and toggle listeners can tell these
	 * writes from the user's.
	 */
	boolean updating = false;
	private String upc = null;
    private String cacheFileName = null;
    /**
     * Read from the arguments in onStart; true means the profile comes from a cache file and is
     * added rather than updated.
     */
    public boolean add = false;

	final void refreshViews(){
		// The finally block clears the flag even if a lookup below throws, so later user input is
		// not ignored.
		updating = true;
		
		try{
			Button btnMoveDestination = (Button)getView().findViewById( R.id.btnMoveDestination );
			EditText editCollectionNumber = null;
			View pnlCollectionNumber = getView().findViewById( R.id.pnlCollectionNumber );
			View pnlPurchaseInfo = getView().findViewById( R.id.pnlPurchaseInfo );
			View pnlWishPriority = getView().findViewById( R.id.pnlWishPriority );
            ToggleButton tbtnGift = (ToggleButton)getView().findViewById( R.id.tbtnGift );
			
			// The category of the current collection type decides the layout: a wish list shows
			// only the priority panel, and other categories show the purchase and number panels
			// according to the category's flags.
			CollectionCategory cc = AppContext.getActiveCollection().findCategory(dvd.collectionType);
            btnMoveDestination.setText( cc.label );
            btnMoveDestination.setCompoundDrawablesWithIntrinsicBounds(AppContext.getInstance2().toDrawable(cc.icon), null, null, null);

            if (dvd.collectionType.equals(CollectionType.CollectionTypeWishList)){
                pnlPurchaseInfo.setVisibility( View.GONE );
                pnlCollectionNumber.setVisibility( View.GONE );
                pnlWishPriority.setVisibility( View.VISIBLE );
                Button btnWantPriority = (Button)getView().findViewById( R.id.btnWishPriority );
                btnWantPriority.setText( DVDProfile.getWantLabel( dvd.wishPriority ) );
            }else{
                pnlWishPriority.setVisibility( View.GONE );
                // saveChanges applies the same two tests when deciding which values to store.
                boolean bPurchase = cc.usesDateFlag();
                boolean bCollectionNumber = cc.isOwnedOrShown();

                pnlPurchaseInfo.setVisibility( bPurchase ? View.VISIBLE : View.GONE );
                pnlCollectionNumber.setVisibility( bCollectionNumber ? View.VISIBLE : View.GONE );

                if (bCollectionNumber){
                    ToggleButton tbtnCollectionNumber = (ToggleButton)getView().findViewById( R.id.tbtnCollectionNumber );
                    editCollectionNumber = (EditText)getView().findViewById( R.id.editCollectionNumber );

                    // a negative collection number means none
                    tbtnCollectionNumber.setChecked( dvd.collectionNumber < 0 ? false : true );
                    if (dvd.collectionNumber < 0){
                        editCollectionNumber.setText( R.string._none_ );
                        editCollectionNumber.setEnabled( false );
                    }else{
                        // Zero shows as an empty field, so a blank field and 0 mean the same
                        // thing; for example 12 shows as "12".
                        if (dvd.collectionNumber == 0){
                            editCollectionNumber.setText( "" );
                        }else{
                            editCollectionNumber.setText( String.format( "%d", dvd.collectionNumber ) );
                        }
                        editCollectionNumber.setEnabled( true );
                    }
                }

                if (bPurchase){
                    TextView tvPurchasedReceived = (TextView)getView().findViewById( R.id.tvPurchasedReceived);
                    Button btnPurchPlaceOrGiver = (Button)getView().findViewById( R.id.btnPurchPlaceOrGiver );
                    View pnlPurchasePrice = getView().findViewById( R.id.pnlPurchasePrice );
                    Button btnPurchaseDate = (Button)getView().findViewById( R.id.btnPurchaseDate );
                    Button btnPurchPriceDenom = (Button)getView().findViewById( R.id.btnPurchPriceDenom );
                    EditText editPurchPriceAmount = (EditText)getView().findViewById( R.id.editPurchPriceAmount );

                    btnPurchaseDate.setText( AppContext.formatDateShort( dvd.purchaseDate ) );
                    editPurchPriceAmount.setText( dvd.purchasePrice.getFormattedAmount() );

                    tbtnGift.setChecked( dvd.receivedAsGift );
                    // A gift hides the price and labels the row as received from the giver named
                    // by getGiftFromName; otherwise the row shows the store, and the price panel
                    // shows the currency symbol.
                    if (dvd.receivedAsGift){
                        pnlPurchasePrice.setVisibility( View.GONE );
                        tvPurchasedReceived.setText( R.string.received_ );
                        btnPurchPlaceOrGiver.setText( dvd.getGiftFromName() );
                    }else{
                        pnlPurchasePrice.setVisibility( View.VISIBLE );
                        tvPurchasedReceived.setText( R.string.purchased_ );
                        btnPurchPlaceOrGiver.setText( dvd.purchasePlace );
                        btnPurchPriceDenom.setText( Money.getCurrencySymbol( dvd.purchasePrice.currency ) );
                    }
                }
            }
		} finally {
			updating = false;
		}
	}

	final void showDenominationPicker(){
		FragmentSelectValues fsv = new FragmentSelectValues();
		Bundle b = new Bundle();
		
		// The current currency goes to the picker as its ordinal in text form, for example "2";
		// the choice comes back through onSelectionChanged.
		b.putString( "selectedIDs", String.format("%d", dvd.purchasePrice.currency.ordinal() ) );
		b.putString( "valType", "denomination" );
		
		fsv.selectionListener = this;
		
		fsv.setArguments(b);
		// onSelectionChanged only stores the new currency; the symbol on the button changes when
		// refreshViews next runs.
		AppContext.replaceFragment(this, fsv);
	}

	final void showDatePicker(){
		// The dialog opens on the stored purchase date, split into year, month and day by the
		// AppContext helpers.
		int nYear = AppContext.getYear( dvd.purchaseDate );
		int nMonth = AppContext.getMonth( dvd.purchaseDate );
		int nDay = AppContext.getDayOfMonth( dvd.purchaseDate );
				
		DatePickerDialog dpd = new DatePickerDialog( getActivity(), new OnDateSetListener(){

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The month arrives zero-based, as DatePicker reports it, and goes straight to
				// makeDate; refreshViews then redraws the date button.
				if (!updating){
					dvd.purchaseDate = AppContext.makeDate( year, monthOfYear, dayOfMonth );
					refreshViews();
				}
			}
			
		},
		nYear,
		nMonth,
		nDay);
		
		dpd.show();
	}

    final void showPurchaseFromPicker(){
        // A gift opens the user list to pick the giver; a purchase opens the retailer list to pick
        // the store. Both lists answer through this fragment's listener methods.
        if (dvd.receivedAsGift){
            // gift and sent by
            ArrayList<DVDUser> dvdUsers = AppContext.getActiveDatabase().getDvdProfile().users;

            // mark the user matching the stored giver key (both names joined by a 0xFF separator)
            for(DVDUser u : dvdUsers){
                String szTest = String.format("%s\u00ff%s", u.firstName, u.lastName);
                // Every user's selection flag is overwritten here, so only a user whose joined
                // name equals giftFrom starts selected.
                u.isSelected = dvd.giftFrom.equals( szTest );
            }

            FragmentUserList ful = new FragmentUserList();

            Bundle b = new Bundle();
            // The list learns its purpose from the GiftFrom ordinal, and its choice returns
            // through onUserSelected.
            b.putInt("displayType", DisplayType.GiftFrom.ordinal());
            ful.setArguments(b);
            ful.callback = this;

            AppContext.replaceFragment(this, ful);
        }else{
            // place from
            FragmentRetailerList frl = new FragmentRetailerList();

            Bundle b = new Bundle();
            // The list receives the current store name under "retailer" and reports the pick
            // through onRetailerSelected.
            b.putString("retailer", dvd.purchasePlace);
            frl.setArguments(b);
            frl.retailerCallback = this;

            AppContext.replaceFragment(this, frl);
        }
    }

    final void showMoveDestinationPicker(){
        ArrayList<IconChoice> choices = new ArrayList<IconChoice>();
        ArrayList<CollectionCategory> categories = AppContext.getActiveCollection().categories;

        for (CollectionCategory c : categories){
            // Each choice carries its category's collection type ordinal, which onChoice maps back
            // with CollectionType.values().
            choices.add( new IconChoice( c.label, c.icon, c.type.ordinal() ) );
        }
        // Dialog id 1 marks a category choice in onChoice.
        DialogIconChoices ic = DialogIconChoices.newInstance(
                this,
                1,
                AppContext.getString2(R.string.move_to),
                choices);
        ic.show( getActivity().getSupportFragmentManager(), "" );
    }

    final void showWishPriorityPicker(){
        ArrayList<IconChoice> choices = new ArrayList<IconChoice>();

        // Priorities 0 through 5, each labelled by getWantLabel and carried as its own number;
        // dialog id 2 routes them in onChoice.
        for (int i=0; i<6; i++){
            choices.add( new IconChoice( DVDProfile.getWantLabel( i ), -1, i ) );
        }
        DialogIconChoices ic = DialogIconChoices.newInstance(
                this,
                2,
                AppContext.getString2(R.string.wish_priority),
                choices);
        ic.show( getActivity().getSupportFragmentManager(), "" );
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate( R.layout.view_personalize, container, false );
		
		// add handlers
		Button btnMoveDestination = (Button)view.findViewById( R.id.btnMoveDestination );
		btnMoveDestination.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View view) {
                showMoveDestinationPicker();
			}
			
		});

        Button btnWishPriority = (Button)view.findViewById( R.id.btnWishPriority );
        btnWishPriority.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showWishPriorityPicker();
            }});

        ToggleButton tbtnGift = (ToggleButton)view.findViewById( R.id.tbtnGift );
        tbtnGift.setOnCheckedChangeListener( new OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching between gift and purchase swaps the giver or store text and shows or
                // hides the price panel in refreshViews.
                dvd.receivedAsGift = isChecked;
                refreshViews();
            }
        });

        Button btnPurchaseDate = (Button)view.findViewById( R.id.btnPurchaseDate );
        btnPurchaseDate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            showDatePicker();
            }});

        Button btnPurchPlaceOrGiver = (Button)view.findViewById( R.id.btnPurchPlaceOrGiver );
        btnPurchPlaceOrGiver.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPurchaseFromPicker();
            }});

        Button btnPurchPriceDenom = (Button)view.findViewById( R.id.btnPurchPriceDenom );
        btnPurchPriceDenom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDenominationPicker();
            }});

        ToggleButton tbtnCollectionNumber = (ToggleButton)view.findViewById( R.id.tbtnCollectionNumber );
        tbtnCollectionNumber.setOnCheckedChangeListener( new OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // refreshViews sets this toggle itself, so those changes are skipped here.
                if (updating) return;
                ToggleButton tbtnCollectionNumber = (ToggleButton)getView().findViewById( R.id.tbtnCollectionNumber );
                EditText editCollectionNumber = null;
                editCollectionNumber = (EditText)getView().findViewById( R.id.editCollectionNumber );

                // Turning the number on parses the field text, where empty or "none" text gives 0;
                // turning it off stores -1.
                dvd.collectionNumber = tbtnCollectionNumber.isChecked() ? AppContext.parseInt( editCollectionNumber.getText().toString(), 0 ) : -1;
                // The redraw shows "none" and disables the field when off, or shows the number
                // (blank for 0) when on.
                refreshViews();
            }
        });

        // handle price
        EditText editPrice = (EditText)view.findViewById(R.id.editPurchPriceAmount);
        editPrice.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {
                // Do Nothing!
            }

            @Override
            public void beforeTextChanged(CharSequence s,int start, int count, int after) {
                // Do Nothing!
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!updating){
                    double price = AppContext.parseDecimal((String)s.toString(), (double)0).doubleValue();

                    price = AppContext.parseDecimal((String)s.toString(), (double)0).doubleValue();
                    // The empty flag depends only on the trimmed text, so blank text stays apart
                    // from a typed "0"; for example "9.99" stores 9.99 with empty false.
                    dvd.purchasePrice.amount = BigDecimal.valueOf( price );
                    dvd.purchasePrice.empty = s.toString().trim().length() == 0;
                    }
            }
        });

        EditText editCollectionNumber = (EditText)view.findViewById(R.id.editCollectionNumber);
        editCollectionNumber.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {
                // Do Nothing!
            }

            @Override
            public void beforeTextChanged(CharSequence s,int start, int count, int after) {
                // Do Nothing!
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!updating){
                    try {
                        ToggleButton tbtnCollectionNumber = (ToggleButton)getView().findViewById( R.id.tbtnCollectionNumber );
                        EditText editCollectionNumber = null;
                        editCollectionNumber = (EditText)getView().findViewById( R.id.editCollectionNumber );

                        String collnum = s.toString();
                        // Empty text stores 0, which refreshViews shows as a blank field; any
                        // other text must parse as an int, and on failure, such as "12a", the
                        // exception is logged and the previous number is kept.
                        if (collnum.compareTo( "" ) == 0)
                            dvd.collectionNumber = 0;
                        else
                            dvd.collectionNumber = Integer.parseInt( editCollectionNumber.getText().toString() );
                    }
                    catch (Exception e) {
                        AppContext.logMessage("Invalid Collection Number, exception: " + e.toString());
                    }

                }
            }
        });

        return view;
	}

    @Override
    public void onChoice(int id, int selected) {
        // id 1 comes from the category dialog and id 2 from the wish priority dialog.
        if (id == 1){
            dvd.collectionType = CollectionType.values()[selected];
            // loadDefaults runs before the redraw, so a category that needs a number, date, place
            // or currency has them filled in.
            loadDefaults();
            refreshViews();
        } else if (id == 2){
            dvd.wishPriority = (short)selected;
            refreshViews();
        }
    }
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
	    menu.clear();
	    
		// done item, always shown with its text
		menu.add( 0, 0, 0, R.string.done).setIcon( R.drawable.ic_action_done ).setShowAsAction( 6 );
	    super.onCreateOptionsMenu(menu, inflater);
	} 

	@Override
	public void onRetailerSelected(CollectionItem ci) {
        // The store also becomes the LastUsedRetailer preference, which loadDefaults uses to fill
        // an empty place.
        dvd.purchasePlace = ci.name;
        AppContext.setPrefString( "LastUsedRetailer", ci.name );
	}

	@Override
	public void onUserSelected(DVDUser user) {
		// Stored in the same joined form that showPurchaseFromPicker compares against when marking
		// the current giver.
		dvd.giftFrom = String.format( "%s\u00ff%s", user.firstName, user.lastName );
	}	

	@Override
	public void onSelectionChanged(String szValue) {
		// A value that does not parse gives -1 and changes nothing; for example "3" selects
		// CurrencyType.values()[3] and remembers 3 as LastUsedDenomination.
		int n = AppContext.parseInt( szValue, -1 );
		
		if (n >= 0){
            CurrencyType denom = CurrencyType.values()[n];
            dvd.purchasePrice.currency = denom; 
            AppContext.setPrefInt("LastUsedDenomination", n);
		}
	}
	 
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean b = false;
		
		switch (item.getItemId()) {
		case 0:
			// Changes are saved before the beta check, so the edit is kept even when
			// checkBetaExpired returns true and the activity stays open.
			saveChanges();

            if (AppContext.checkBetaExpired( getActivity() )) return true;

			AppContext.logMessage("fragmentpersonalize ending activity");
			getActivity().finish();
			return true;
		}
		// Other items return false, so they are handled elsewhere.
		return b;
	}
	
	private void saveChanges(){
		// One change entry describes the whole edit and is recorded in ChangeLog under the profile
		// id.
		ChangeEntry ce = new ChangeEntry( ChangeType.ChangeTypePersonalize );
        if (add) {
            CollectionChange cc = AppContext.getActiveDatabase().createMediaList();
            // Adding also creates a media-list change of the add type for this upc.
            cc.changeType = GChangeType.GChangeTypeAddDVD;
            cc.dvdId = upc;

            AppContext.getActiveDatabase().loadSettings();
            // A score of 1 marks an add, and -1 marks an update of an existing record.
            ce.score = 1;
            
            // move the cached profile and its images into the collection
    		AppContext.moveFile(cacheFileName, AppContext.getActiveDatabase().getDoiFile(upc));
    		// The two images, one for each boolean flag, move from their default cache paths to
    		// the database's image files for this upc.
    		AppContext.moveFile(DvdRecord.getImagePathDefault(upc, true), AppContext.getActiveDatabase().getImageFile(upc, true));
    		AppContext.moveFile(DvdRecord.getImagePathDefault(upc, false), AppContext.getActiveDatabase().getImageFile(upc, false));
		}else{
			ce.score = -1;
		}
		
		// When adding, originalCollectionType is None, so any chosen category other than None
		// counts as a move.
		ce.movedToAnother = !dvd.collectionType.equals( originalCollectionType );
		ce.location = dvd.collectionType;
        ce.codeValue = dvd.wishPriority;

        CollectionCategory cc = AppContext.getActiveCollection().findCategory(dvd.collectionType);
        // The number is stored only for categories that show it, matching refreshViews; others
        // store 0.
        if (cc.isOwnedOrShown()){
            ce.count = dvd.collectionNumber;
        }else {
            ce.count = 0;
        }
        
        if (cc.usesDateFlag()){
            ce.personalizationDate = dvd.purchaseDate;
            ce.personalizedFlag = dvd.receivedAsGift;
            // A gift stores the giver and no price, and a purchase stores the store and the price;
            // categories without the date flag store no date, text or price.
            if (ce.personalizedFlag){
                ce.personalizedText = dvd.giftFrom;
                ce.priceInfo = null;
            }else{
                ce.personalizedText = dvd.purchasePlace;
                ce.priceInfo = dvd.purchasePrice;
            }
        }else{
            ce.personalizationDate = null;
            ce.personalizedText = null;
            ce.priceInfo = null;
        }

		ChangeLog.recordChange( ce, dvd.profileId );

        if (add){
            // A file named cacheFileName plus ".ifo" supplies header data to the profile if it
            // exists, and is deleted afterwards.
            File f = new File(String.format( "%s.ifo", cacheFileName ) );

			if (f.exists()){
				dvd.readFileHeader( f.toString() );
				f.delete();
			}
        }
		
		// An add passes null as the previous record; an update passes the profile itself.
		AppContext.getActiveDatabase().saveDvd( dvd, true, add ? null : dvd );

		// store the most recently used denomination
		int n = AppContext.getPrefInt("LastUsedDenomination", 0);
		// The preference is written only when the currency differs from the stored one.
		if (dvd.purchasePrice.currency.ordinal() != n){
			AppContext.setPrefInt("LastUsedDenomination", dvd.purchasePrice.currency.ordinal() );
		}

        // Counts and the cached collection are reloaded, and profileResetPending is raised on the
        // app instance.
        AppContext.getActiveDatabase().loadCollectionCounts();
        AppContext.resetCollection();

        AppContext.getInstance2().profileResetPending = true;
	}
	
	@Override
	public void onStart(){
		super.onStart();

		Bundle b = getArguments();

		// upc is read on every start, but the profile loads only while dvd is null, so coming back
		// from a picker keeps unsaved edits.
		upc = b.getString( "upc" );
		
		if (dvd == null){
            add = b.getBoolean("add", false);
            if (add){
                dvd = new DVDProfile();
                cacheFileName = b.getString("cacheFileName");
                dvd.loadProfile(cacheFileName, false);
                // New items go to the category stored in the AddToCT preference, Owned by default,
                // and loadDefaults then fills that category's fields.
                dvd.collectionType = CollectionType.values()[AppContext.getPrefInt("AddToCT", CollectionType.CollectionTypeOwned.ordinal())];

                // don't know anything about the original just we are adding
                originalCollectionType = CollectionType.CollectionTypeNone;

                loadDefaults();

                AppContext.logMessage("fragmentPersonalize got cacheFileName: " + cacheFileName);
            }else{
                // An existing record is loaded by upc, and its category is kept so saving can
                // detect a move.
                dvd = AppContext.getActiveDatabase().loadDvdRecord(upc, false);
                    originalCollectionType = dvd.collectionType;
            }

            // The title joins the personalize label and the disc title; when adding, the add
            // string is formatted with the title instead.
            String szTitle = String.format("%s: %s", AppContext.getString2(R.string.move_personalize), dvd.formatTitle());
            if (add){
                szTitle = String.format(AppContext.getString2(R.string.add_s), dvd.formatTitle());
            }

            getActivity().setTitle(szTitle);

            refreshViews();
            setHasOptionsMenu(true);
		}
	}

    public void loadDefaults() {
        // Fills values the current category needs from today's date and stored preferences; called
        // when adding and whenever the category changes.
        CollectionCategory cc = AppContext.getActiveCollection().findCategory(dvd.collectionType);

        if (cc.isOwnedOrShown()){
            // The number becomes the first free one for the category every time, replacing any
            // earlier value.
            dvd.collectionNumber = AppContext.getActiveDatabase().findFirstFreeNumber(dvd.collectionType, dvd.profileId);
        }

        if (cc.usesDateFlag()){
            // A null or epoch date becomes today, and an empty place becomes the last used
            // retailer.
            if (AppContext.isEpochOrNull( dvd.purchaseDate )){
                dvd.purchaseDate = AppContext.getToday();
            }

            if (TextUtils.isEmpty(dvd.purchasePlace)){
                dvd.purchasePlace = AppContext.getPrefString( "LastUsedRetailer", "" );
            }

            if (dvd.purchasePrice.currency.equals(CurrencyType.dtDefault)){
                try {
                    // A currency left at the default takes LastUsedDenomination, or USD when that
                    // preference is unset; if the stored ordinal is out of range the lookup throws
                    // and the default stays.
                    dvd.purchasePrice.currency = CurrencyType.values()[AppContext.getPrefInt("LastUsedDenomination", CurrencyType.dtUSD.ordinal())];
                } catch (Exception e) {
                    // nothing.
                }
            }
        }
    }

    @Override
	public void onResume(){
		// refreshViews runs on every resume, so values that pickers stored while the fragment was
		// away are shown, since those listener methods only write to the profile.
		refreshViews();
		super.onResume();
	}

}
