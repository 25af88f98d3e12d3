/*
 * Shows a grid of products and sets up the Associates library for shopping requests. The product
 * list is filled in the constructor. onCreate initialises the library and registers the shared
 * AssociatesHelper as the shopping listener, then binds the grid to a ProductAdapter and a click
 * listener. onResume resumes the helper and asks the service for its status. A failed library call
 * is logged and does not stop the grid from being shown.
 */
package com.quanerex.scrabble.classicwords;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;

import com.quanerex.affiliate.AssociatesHelper;

import java.util.ArrayList;

/**
 * Shows a fixed product list in a grid. All five callbacks of the implemented interface are
 * empty, so their results are ignored.
 */
public class StoreActivity extends Activity implements com.amazon.device.associates.ShoppingListener {
	
	/**
	 * Filled once per instance, before onCreate; ProductAdapter receives the list in this order.
	 */
	ArrayList<Product> products;
	
	private AssociatesHelper associatesHelper;
	
	public StoreActivity()
	{
		super();
		
		products = new ArrayList<Product>();
		// Each entry takes a title, an identifier, a price string and an image resource.
		products.add(new Product("Scrabble Deluxe Edition", "B0036RRSU4", "$35.30", R.drawable.prd_deluxe));
		products.add(new Product("Bananagrams", "1932188126", "$14.95", R.drawable.prd_banana));
		products.add(new Product("Scrabble Platinum Edition w/ Rotating Board", "B004B5WENG", "$279.95", R.drawable.prd_platinum));
		products.add(new Product("Qwirkle", "1933054395", "$19.99", R.drawable.prd_qwirkle));
		products.add(new Product("Super Scrabble Deluxe Edition ", "B000P0R9J0", "$189.95", R.drawable.prd_super_deluxe));
		products.add(new Product("Upwords - The 3D Word Game", "B002I1TNUW", "$25.00", R.drawable.prd_upwords));
		products.add(new Product("The Settlers of Catan", "B000W7JWUA", "$31.49", R.drawable.prd_catan));
		products.add(new Product("World's Largest Crossword Puzzle", "B00001R3WO", "$43.16", R.drawable.prd_crossword));
		products.add(new Product("Scrabble", "B00000IWDB", "$21.66", R.drawable.prd_scrabble_crossword));
		products.add(new Product("Scrabble Junior", "B001RNC1EM", "$10.99", R.drawable.prd_junior));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.store);	    
	    
	    this.associatesHelper = AssociatesHelper.getInstance();
	    
	    // Initialize the Associates Program Library app association.
	    com.amazon.device.associates.AssociatesAPI.Config config = new com.amazon.device.associates.AssociatesAPI.Config("YOUR_ASSOCIATES_APP_KEY", this.getApplicationContext());

	    // Initialize the Associates Program Library service.
		try
		{
			com.amazon.device.associates.AssociatesAPI.initialize(config);
			// The helper is the registered listener, not this activity, so the callbacks declared
			// below are not the ones this registration reaches.
			com.amazon.device.associates.AssociatesAPI.getShoppingService().setListener(associatesHelper);			
		}
		catch (Exception ex)
		{
			Log.e("Associates", "Exception in init: " + ex.getMessage());
		}
		
	    // Reached even when initialisation threw, so the grid shows either way.
	    GridView gridview = (GridView) findViewById(R.id.gridview);
	    gridview.setAdapter(new ProductAdapter(this, products));
	    	    
	    gridview.setOnItemClickListener(new ProductClickListener(this));
	}
	
	@Override
    protected void onResume() 
    {
        super.onResume();
    
        // Resumed before the status request below.
        this.associatesHelper.resume(this);    
        
        try
		{
			Log.d("Associates", "Calling getServiceStatus()");
			com.amazon.device.associates.AssociatesAPI.getShoppingService().getServiceStatus();
		}
		catch (Exception ex)
		{
			Log.e("Associates", "Exception in init: " + ex.getMessage());
		}
    }	
		
	@Override
	public final void onPurchaseResponse(com.amazon.device.associates.PurchaseResponse result) 
	{		
	}

	@Override
	public final void onReceiptsResponse(com.amazon.device.associates.ReceiptsResponse result) 
	{		
	}

	@Override
	public final void onSearchByIdResponse(com.amazon.device.associates.SearchByIdResponse result) 
	{		
	}

	@Override
	public final void onSearchResponse(com.amazon.device.associates.SearchResponse result) 
	{		
	}

	@Override
	public final void onServiceStatusResponse(com.amazon.device.associates.ServiceStatusResponse result) {
	}	

}
