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

	DVDProfile dvd = null;
    private CollectionType originalCollectionType = null;
	boolean updating = false;
	private String upc = null;
    private String cacheFileName = null;
    public boolean add = false;

	final void refreshViews(){
		// The flag is raised while fields are filled so the text watchers and date listener ignore
		// the programmatic changes; finally clears it even if a lookup throws.
		updating = true;
		
		try{
			Button btnMoveDestination = (Button)r().findViewById( R.id.btnMoveDestination );
			EditText editCollectionNumber = null;
			View pnlCollectionNumber = r().findViewById( R.id.pnlCollectionNumber );
			View pnlPurchaseInfo = r().findViewById( R.id.pnlPurchaseInfo );
			View pnlWishPriority = r().findViewById( R.id.pnlWishPriority );
            ToggleButton tbtnGift = (ToggleButton)r().findViewById( R.id.tbtnGift );
			
			CollectionCategory cc = AppContext.getActiveCollection().getCategory(dvd.collectionType);
            btnMoveDestination.setText( cc.name );
            btnMoveDestination.setCompoundDrawablesWithIntrinsicBounds(AppContext.getApp().getIcon(cc.iconId), null, null, null);

            // The wish list shows only the priority panel; other categories show purchase and
            // number panels as their category allows.
            if (dvd.collectionType.equals(CollectionType.CollectionTypeWishList)){
                pnlPurchaseInfo.setVisibility( View.GONE );
                pnlCollectionNumber.setVisibility( View.GONE );
                pnlWishPriority.setVisibility( View.VISIBLE );
                Button btnWantPriority = (Button)r().findViewById( R.id.btnWishPriority );
                btnWantPriority.setText( DVDProfile.getWantLabel( dvd.wishPriority ) );
            }else{
                pnlWishPriority.setVisibility( View.GONE );
                boolean bPurchase = cc.hasPurchaseInfo();
                boolean bCollectionNumber = cc.hasCollectionNumber();

                pnlPurchaseInfo.setVisibility( bPurchase ? View.VISIBLE : View.GONE );
                pnlCollectionNumber.setVisibility( bCollectionNumber ? View.VISIBLE : View.GONE );

                if (bCollectionNumber){
                    ToggleButton tbtnCollectionNumber = (ToggleButton)r().findViewById( R.id.tbtnCollectionNumber );
                    editCollectionNumber = (EditText)r().findViewById( R.id.editCollectionNumber );

                    // a negative collection number means none
                    tbtnCollectionNumber.setChecked( dvd.collectionNumber < 0 ? false : true );
                    if (dvd.collectionNumber < 0){
                        editCollectionNumber.setText( R.string._none_ );
                        editCollectionNumber.setEnabled( false );
                    }else{
                        if (dvd.collectionNumber == 0){
                            editCollectionNumber.setText( "" );
                        }else{
                            editCollectionNumber.setText( String.format( "%d", dvd.collectionNumber ) );
                        }
                        editCollectionNumber.setEnabled( true );
                    }
                }

                if (bPurchase){
                    TextView tvPurchasedReceived = (TextView)r().findViewById( R.id.tvPurchasedReceived);
                    Button btnPurchPlaceOrGiver = (Button)r().findViewById( R.id.btnPurchPlaceOrGiver );
                    View pnlPurchasePrice = r().findViewById( R.id.pnlPurchasePrice );
                    Button btnPurchaseDate = (Button)r().findViewById( R.id.btnPurchaseDate );
                    Button btnPurchPriceDenom = (Button)r().findViewById( R.id.btnPurchPriceDenom );
                    EditText editPurchPriceAmount = (EditText)r().findViewById( R.id.editPurchPriceAmount );

                    btnPurchaseDate.setText( AppContext.formatDateShort( dvd.purchaseDate ) );
                    editPurchPriceAmount.setText( dvd.purchasePrice.getNumberText() );

                    tbtnGift.setChecked( dvd.isGift );
                    // A gift hides the price and shows the giver; a purchase shows the place,
                    // price and currency symbol.
                    if (dvd.isGift){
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
		
		// The current currency is passed as its ordinal in text, and the reply is parsed back as
		// an ordinal.
		b.putString( "selectedIDs", String.format("%d", dvd.purchasePrice.currency.ordinal() ) );
		b.putString( "valType", "denomination" );
		
		fsv.selectionListener = this;
		
		fsv.g(b);
		AppContext.showFragment(this, fsv);
	}

	final void showDatePicker(){
		int nYear = AppContext.getYear( dvd.purchaseDate );
		int nMonth = AppContext.getMonth( dvd.purchaseDate );
		int nDay = AppContext.getDayOfMonth( dvd.purchaseDate );
				
		DatePickerDialog dpd = new DatePickerDialog( l(), new OnDateSetListener(){

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Changes arriving while views are being refreshed are ignored, so refreshing
				// cannot write back into the profile.
				if (!updating){
					dvd.purchaseDate = AppContext.getCalendarFull( year, monthOfYear, dayOfMonth ).getTime();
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
        if (dvd.isGift){
            // gift and sent by
            ArrayList<DVDUser> dvdUsers = (ArrayList<DVDUser>)AppContext.getInstance2().getUsers().items;

            // mark the user matching the stored giver key (both names joined by a 0xFF separator)
            for(DVDUser u : dvdUsers){
                String szTest = String.format("%s\u00ff%s", u.firstName, u.lastName);
                // Each user's selected flag is overwritten, so only the user matching the stored
                // giver is marked.
                u.selected = dvd.giftFrom.equals( szTest );
            }

            FragmentUserList ful = new FragmentUserList();

            Bundle b = new Bundle();
            b.putInt("displayType", DisplayType.GiftFrom.ordinal());
            ful.g(b);
            ful.callback = this;

            AppContext.showFragment(this, ful);
        }else{
            // place from
            FragmentRetailerList frl = new FragmentRetailerList();

            Bundle b = new Bundle();
            b.putString("retailer", dvd.purchasePlace);
            frl.g(b);
            frl.retailerCallback = this;

            AppContext.showFragment(this, frl);
        }
    }

    final void showMoveDestinationPicker(){
        ArrayList<IconChoice> choices = new ArrayList<IconChoice>();
        ArrayList<CollectionCategory> categories = AppContext.getActiveCollection().items;

        for (CollectionCategory c : categories){
            // The category type's ordinal is the choice value; onChoice turns it back into a
            // CollectionType by index.
            choices.add( new IconChoice( c.name, c.iconId, c.type.ordinal() ) );
        }
        DialogIconChoices ic = DialogIconChoices.newInstance(
                this,
                1,
                AppContext.getString2(R.string.move_to),
                choices);
        ic.a( l().e(), "" );
    }

    final void showWishPriorityPicker(){
        ArrayList<IconChoice> choices = new ArrayList<IconChoice>();

        // Priorities 0 to 5 are offered, and the index is the stored priority value.
        for (int i=0; i<6; i++){
            choices.add( new IconChoice( DVDProfile.getWantLabel( i ), -1, i ) );
        }
        DialogIconChoices ic = DialogIconChoices.newInstance(
                this,
                2,
                AppContext.getString2(R.string.wish_priority),
                choices);
        ic.a( l().e(), "" );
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
                // Switching gift mode redraws the panel so the price and giver or place fields
                // swap.
                dvd.isGift = isChecked;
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
                ToggleButton tbtnCollectionNumber = (ToggleButton)r().findViewById( R.id.tbtnCollectionNumber );
                EditText editCollectionNumber = null;
                editCollectionNumber = (EditText)r().findViewById( R.id.editCollectionNumber );

                // Turning the number on parses the field text, which throws on empty or
                // non-numeric text; turning it off stores -1.
                dvd.collectionNumber = tbtnCollectionNumber.isChecked() ? Integer.parseInt( editCollectionNumber.getText().toString() ) : -1;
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
                    // Unparseable text stores a price of 0.
                    double price = AppContext.parseDoubleOrDecimalOr((String)s.toString(), (double)0);

                    price = AppContext.parseDoubleOrDecimalOr((String)s.toString(), (double)0);
                    dvd.purchasePrice.amount = BigDecimal.valueOf( price );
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
                        ToggleButton tbtnCollectionNumber = (ToggleButton)r().findViewById( R.id.tbtnCollectionNumber );
                        EditText editCollectionNumber = null;
                        editCollectionNumber = (EditText)r().findViewById( R.id.editCollectionNumber );

                        String collnum = s.toString();
                        // An empty field means zero, which refreshViews shows as an empty field
                        // rather than none.
                        if (collnum.compareTo( "" ) == 0)
                            dvd.collectionNumber = 0;
                        else
                            dvd.collectionNumber = Integer.parseInt( editCollectionNumber.getText().toString() );
                    }
                    catch (Exception e) {
                        // Invalid text leaves the previous number in place and only warns.
                        AppContext.warnMessage("Invalid Collection Number, exception: " + e.toString());
                    }

                }
            }
        });

        return view;
	}

    @Override
    public void onChoice(int id, int selected) {
        // Choice id 1 comes from the move picker and 2 from the wish priority picker.
        if (id == 1){
            dvd.collectionType = CollectionType.values()[selected];
            // Moving to another category reloads its defaults, such as the next collection number.
            loadDefaults();
            refreshViews();
        } else if (id == 2){
            dvd.wishPriority = (short)selected;
            refreshViews();
        }
    }
	
	@Override
	public void a(com.actionbarsherlock.a.f menu, com.actionbarsherlock.a.g inflater) {
	    menu.b();
	    
		// done item, always shown with its text
		menu.a( 0, 0, 0, R.string.done).a( R.drawable.ic_action_done ).b( 6 );
	    super.a(menu, inflater);
	} 

	@Override
	public void onRetailerSelected(CollectionItem ci) {
        dvd.purchasePlace = ci.name;
        // The retailer is remembered so later additions can default to it in loadDefaults.
        AppContext.setPrefString( "LastUsedRetailer", ci.name );
	}

	@Override
	public void onUserSelected(DVDUser user) {
		dvd.giftFrom = String.format( "%s\u00ff%s", user.firstName, user.lastName );
	}	

	@Override
	public void onSelectionChanged(String szValue) {
		int n = AppContext.parseIntOr( szValue, -1 );
		
		// A negative or unparseable value leaves the currency unchanged.
		if (n >= 0){
            CurrencyType denom = CurrencyType.values()[n];
            dvd.purchasePrice.currency = denom; 
            AppContext.setPrefInt("LastUsedDenomination", n);
		}
	}
	 
	
	@Override
	public boolean a(com.actionbarsherlock.a.h item) {
		boolean b = false;
		
		switch (item.c()) {
		case 0:
			saveChanges();

            AppContext.checkBetaExpired( l() );

			AppContext.logMessage("fragmentpersonalize ending activity");
			l().finish();
			return true;
		}
		return b;
	}
	
	private void saveChanges(){
		ChangeEntry ce = new ChangeEntry( ChangeType.ChangeTypePersonalize );
        if (add) {
            CollectionChange cc = AppContext.getInstance2().newCollectionChange();
            cc.changeType = GChangeType.GChangeTypeAddDVD;
            cc.dvdId = upc;

            AppContext.getInstance2().commitCollectionChange();
            // Score 1 records an addition and -1 an edit of an existing profile.
            ce.score = 1;
            
            // move the cached profile and its images into the collection
    		AppContext.moveFile(cacheFileName, AppContext.getInstance2().getProfilePath(upc));
    		// The cached profile and both images are moved into the collection before the change
    		// is logged and saved.
    		AppContext.moveFile(DvdRecord.getImagePathDefault(upc, true), AppContext.getInstance2().getImagePath(upc, true));
    		AppContext.moveFile(DvdRecord.getImagePathDefault(upc, false), AppContext.getInstance2().getImagePath(upc, false));
		}else{
			ce.score = -1;
		}
		
		// Additions start from CollectionTypeNone, so they always count as moved.
		ce.movedToAnother = !dvd.collectionType.equals( originalCollectionType );
		ce.location = dvd.collectionType;
        ce.codeValue = dvd.wishPriority;

        CollectionCategory cc = AppContext.getActiveCollection().getCategory(dvd.collectionType);
        // Categories without numbers or purchase info record 0 or null, so hidden fields never
        // leak into the change.
        if (cc.hasCollectionNumber()){
            ce.count = dvd.collectionNumber;
        }else {
            ce.count = 0;
        }
        
        if (cc.hasPurchaseInfo()){
            ce.personalizationDate = dvd.purchaseDate;
            ce.personalizedFlag = dvd.isGift;
            // A gift records the giver and no price; a purchase records the place and price.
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

		ChangeLog.recordChange( ce, dvd.id );

        if (add){
            // The header side file is read into the profile and deleted, so it is applied only
            // once.
            File f = new File(String.format( "%s.ifo", cacheFileName ) );

			if (f.exists()){
				dvd.readFileHeader( f.toString() );
				f.delete();
			}
        }
		
		// New profiles pass null as the previous version; edits pass the same profile.
		AppContext.getInstance2().saveProfile( dvd, true, add ? null : dvd );

		// store the most recently used denomination
		int n = AppContext.getPrefInt("DefaultDenomination", 0);
		// The preference is written only when the currency differs from the stored default.
		if (dvd.purchasePrice.currency.ordinal() != n){
			AppContext.setPrefInt("DefaultDenomination", dvd.purchasePrice.currency.ordinal() );
		}

        AppContext.getInstance2().persist();
        AppContext.resetCollection();

        AppContext.getApp().dataChanged = true;
	}
	
	@Override
	public void e(){
		super.e();

		Bundle b = i();

		upc = b.getString( "upc" );
		
		// Arguments are read only on the first start; later starts keep the edits already made to
		// dvd.
		if (dvd == null){
            add = b.getBoolean("add", false);
            if (add){
                dvd = new DVDProfile();
                cacheFileName = b.getString("cacheFileName");
                dvd.loadProfile(cacheFileName, false);
                // The category for additions comes from the stored ordinal, defaulting to owned.
                dvd.collectionType = CollectionType.values()[AppContext.getPrefInt("AddToCT", CollectionType.CollectionTypeOwned.ordinal())];

                // don't know anything about the original just we are adding
                originalCollectionType = CollectionType.CollectionTypeNone;

                loadDefaults();

                AppContext.logMessage("fragmentPersonalize got cacheFileName: " + cacheFileName);
            }else{
                dvd = AppContext.getInstance2().getProfile(upc, false);
                    originalCollectionType = dvd.collectionType;
            }

            String szTitle = String.format("%s: %s", AppContext.getString2(R.string.move_personalize), dvd.getTitle());
            if (add){
                szTitle = String.format(AppContext.getString2(R.string.add_s), dvd.getTitle());
            }

            l().setTitle(szTitle);

            refreshViews();
            c(true);
		}
	}

    public void loadDefaults() {
        CollectionCategory cc = AppContext.getActiveCollection().getCategory(dvd.collectionType);

        if (cc.hasCollectionNumber()){
            dvd.collectionNumber = AppContext.getInstance2().getNextCollectionNumber(dvd.collectionType, dvd.id);
        }

        if (cc.hasPurchaseInfo()){
            // For categories with purchase info, a date that passes this check is replaced by
            // today.
            if (AppContext.hasFrontCamera( dvd.purchaseDate )){
                dvd.purchaseDate = AppContext.getToday();
            }

            if (TextUtils.isEmpty(dvd.purchasePlace)){
                dvd.purchasePlace = AppContext.getPrefString( "LastUsedRetailer", "" );
            }

            // Only a default currency is replaced by the last one used, falling back to USD; an
            // out-of-range stored ordinal leaves it as default.
            if (dvd.purchasePrice.currency.equals(CurrencyType.dtDefault)){
                try {
                    dvd.purchasePrice.currency = CurrencyType.values()[AppContext.getPrefInt("LastUsedDenomination", CurrencyType.dtUSD.ordinal())];
                } catch (Exception e) {
                    // nothing.
                }
            }
        }
    }

    @Override
	public void s(){
		// Views are refreshed on every resume so values chosen in child screens, like the retailer
		// or giver, show on return.
		refreshViews();
		super.s();
	}

}
