/*
 * Shows one community skin, passed in the intent as a serialized "skin" object, with its name,
 * author, description, a rotatable rendered preview and its like and dislike counts. It also
 * offers voting, reporting, discussion, importing for editing, uploading and opening in the
 * papercraft app. onCreate sets the title and calls init, which fills the text views, renders the
 * preview and starts the vote fetch; onResume renders the preview again. Counts come from the
 * getSkinVotes cloud function and votes go through voteSkin. The user's last vote is kept in the
 * "likedata" preferences under skinId, which restyles the buttons.
 */
package com.evnenex.skinsupportlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnenex.fsutilities.FBAuthenticateActivity;
import com.evnenex.fsutilities.FSParseCloud;
import com.evnenex.fsutilities.FSParseUser;
import com.evnenex.fsutilities.FSUserSettings;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

public class CommunitySkinActivity extends AppCompatActivity {

    private static final String LOG_TAG = "SkinStudio";
    
    /**
     * Toggled by onClickDescription; while false, init cuts the description to 160 characters.
     */
    private Boolean hasExpandedDescription = false;
    /**
     * Face of the skin shown in the preview; the rotate handlers step it, and init and onResume
     * reset it to FRONT.
     */
    private FaceType faceType = FaceType.FRONT;
    private Context context = null;
    /**
     * Built by each successful initPreview call and read by upload; it stays null until a preview
     * has rendered.
     */
    private Skin skin = null;
    private final Handler handler = new Handler();
    /**
     * Set from the skin object's id in init; it keys both cloud calls and the "likedata"
     * preference entry.
     */
    private String skinId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_skin);

		this.context = this;
				
	    // A missing extra is read as -1, and only PapercraftStudio gets the "Design Detail" title.
	    ApplicationType applicationType = ApplicationType.applicationTypeFromInt(
	    		getIntent().getIntExtra(Constants.APPLICATION_TYPE, -1));
		
		if (applicationType == ApplicationType.PapercraftStudio) {
			getSupportActionBar().setTitle("Design Detail");
		} else {
			getSupportActionBar().setTitle("Skin Detail");
		}
        
        init();
    }

    private void init() {

		// The button is only dimmed, not disabled; buttonDiscussClicked checks the same setting
		// again when it is pressed.
		if (!FSUserSettings.canUseComments(this)) {
			if (findViewById(R.id.buttonDiscuss) != null) {
				findViewById(R.id.buttonDiscuss).setAlpha(0.25f);
			}
		}
		
		ParseProxyObject skinObject = (ParseProxyObject)getIntent().getSerializableExtra("skin");
		if (skinObject != null) {
			
			skinId = skinObject.getObjectId();
			
            TextView textViewName = (TextView)findViewById(R.id.textViewName);
            if (textViewName != null) {
                if (skinObject.has("name")) {
				    textViewName.setText(skinObject.getString("name"));
				}
            }

            TextView textViewAuthor = (TextView)findViewById(R.id.textViewAuthor);
            if (textViewAuthor != null) {
                // The author line is set only when the skin has a user and that user has a
                // displayName; otherwise the layout's text stays.
                if (skinObject.has("user") && skinObject.getParseUser("user").has("displayName")) {
                    textViewAuthor.setText(
                        String.format(
                            "By: %s",
                            skinObject.getParseUser("user").getString("displayName")
                        ));
                }
            }
            
            TextView textViewDescription = (TextView)findViewById(R.id.textViewDescription);
            if (textViewDescription != null) {
                
                if (skinObject.has("description")) {
                    
                    String description = skinObject.getString("description");
                    // init runs again on every description tap, so the text switches between its
                    // full and truncated forms.
                    if (!hasExpandedDescription) {
                        description = StringUtils.truncateText(description, 160);
                    }
                    
                    textViewDescription.setText(description);
                }
            }
		}

		faceType = FaceType.FRONT;
		// The preview is drawn once now and four more times by immediateRefresh, and the vote
		// counts are then fetched in the background.
		initPreview();
		immediateRefresh();
		updateLikes();
	}
    
    /**
     * Shows placeholder labels and the default green and red colours, then asks getSkinVotes for
     * this skin's counts. On success the counts are written into the buttons and
     * _updateButtonStats restyles them from the stored vote. A missing "stats" key, a cloud error
     * or any exception while reading the result leads to the error state.
     */
    public void updateLikes() {
    	
		Button buttonLike = (Button)findViewById(R.id.buttonLike);
		buttonLike.setText("Likes...");
		
		Button buttonDislike = (Button)findViewById(R.id.buttonDislike);
		buttonDislike.setText("Dislikes...");
		
		buttonLike.setTextColor(Color.parseColor("#6fc848"));
		buttonDislike.setTextColor(Color.parseColor("#d24160"));
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("skinId", skinId);
		params.put("platform", "android");
        
		FSParseCloud.fsCallFunctionInBackground(this, "getSkinVotes", params, new FunctionCallback<HashMap<String, Object>>() {
			@Override
			public void done(HashMap<String, Object> result, ParseException parseException) {
				
				if (parseException == null) {
					
					if (result.containsKey("stats")) {
					
						try {
							HashMap<String, Object> states = (HashMap<String, Object>)result.get("stats");
							
							// If either key is missing, unboxing the null throws, and the catch
							// below turns that into the error state.
							int likes = (Integer)states.get("1");
							int dislikes = (Integer)states.get("-1");

							Button buttonLike = (Button)findViewById(R.id.buttonLike);
							buttonLike.setText(String.format("Likes (%d)", likes));
							
							Button buttonDislike = (Button)findViewById(R.id.buttonDislike);
							buttonDislike.setText(String.format("Dislikes (%d)", dislikes));
							
							_updateButtonStats(likes, dislikes);
							
						} catch (Exception ex) {					
							Log.v(LOG_TAG, "Exception: " + ex);
							_updateLikesError();
						}
					
					} else {
						_updateLikesError();
					}
					
				} else {
					_updateLikesError();
				}
			}
		});
    }
    
    /**
     * Marks both buttons as failed with black backgrounds and white text; later calls to
     * updateLikes reset the text and colours.
     */
    private void _updateLikesError() {
    	
		Button buttonLike = (Button)findViewById(R.id.buttonLike);
		buttonLike.setText("Likes (error)");
		buttonLike.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black));
		buttonLike.setTextColor(Color.parseColor("#ffffff"));
		
		Button buttonDislike = (Button)findViewById(R.id.buttonDislike);
		buttonDislike.setText("Dislikes (error)");
		buttonDislike.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black));
		buttonDislike.setTextColor(Color.parseColor("#ffffff"));
    }
    
    /**
     * Shows the vote the server returned, where 1 is a like and -1 a dislike; any other value
     * shows unknown counts on both buttons. The value is saved under skinId so _updateButtonStats
     * can highlight the matching button after later count fetches. commit writes it before the
     * method returns.
     */
    private void _updateButtonStates(Integer likeData) {
    	
    	Button buttonLike = (Button)findViewById(R.id.buttonLike);
    	if (likeData == 1) {
        	buttonLike.setText("Liked!");
    	} else {
    		buttonLike.setText("Likes (?)");
    	}

    	Button buttonDislike = (Button)findViewById(R.id.buttonDislike);
    	if (likeData == -1) {
    		buttonDislike.setText("Disliked!");
    	} else {
    		buttonDislike.setText("Dislikes (?)");
    	}
    	
    	SharedPreferences.Editor editor = getSharedPreferences("likedata", Context.MODE_PRIVATE).edit();
		editor.putInt(skinId, likeData);
		editor.commit();
    }
    
    /**
     * Updates the counts and style of the like and dislike buttons when this skin has a stored vote.
     * @param likes
     * @param dislikes
     */
    
    private void _updateButtonStats(int likes, int dislikes) {
    	
    	// Skins with no stored vote keep the labels and colours already set by updateLikes.
    	SharedPreferences sharedPrefs = getSharedPreferences("likedata", Context.MODE_PRIVATE);
    	if (sharedPrefs.contains(skinId)) {

	    	// The default 0 is never used, because the contains check above guarantees the key
	    	// exists.
	    	Integer likeData = sharedPrefs.getInt(skinId, 0);
    	
			Button buttonLike = (Button)findViewById(R.id.buttonLike);
			buttonLike.setText(String.format("Likes (%d)", likes));
			
			if (likeData == 1) {
				buttonLike.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_liked));
				buttonLike.setTextColor(getResources().getColor(R.color.White));
			} else {
				buttonLike.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_like));
				buttonLike.setTextColor(getResources().getColor(R.color.LikeGreen));
			}	    
			
			Button buttonDislike = (Button)findViewById(R.id.buttonDislike);
			buttonDislike.setText(String.format("Dislikes (%d)", dislikes));
			
			if (likeData == -1) {
				buttonDislike.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_disliked));
				buttonDislike.setTextColor(getResources().getColor(R.color.White));
			} else {
				buttonDislike.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dislike));
				buttonDislike.setTextColor(getResources().getColor(R.color.DislikeRed));
			}
    	}
    }

    /**
     * Both vote handlers take a View so they fit the click-handler signature; the view itself is
     * not used.
     */
    public void castLike(View view) {
    	_castVote(true);
    }

    public void castDislike(View view) {
    	_castVote(false);
    }
    
    private void _castVote(boolean like) {
    	
		// With no logged-in user, the dialog leads to the login screen and carries this activity's
		// extras across, so nothing is sent.
		if (FSParseUser.getCurrentUser() == null) {
			
			new AlertDialog.Builder(CommunitySkinActivity.this)
				.setTitle("Please login")
	    		.setMessage("You need to be logged-in to vote")
	    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                @Override
					public void onClick(DialogInterface dialog, int which) {
	    		    	Intent intent = new Intent(CommunitySkinActivity.this, FBAuthenticateActivity.class);
	    			    IntentUtility.mergeIntent(intent, getIntent());
	    			    startActivity(intent);
	                }
	             })
	             .show();
			
		} else {
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("skinId", skinId);
			params.put("action", like ? "like" : "dislike");
			
			final Context context = this;
			
			// On success the returned state is saved and shown right away, and updateLikes then
			// fetches fresh counts. A null result with no error changes nothing. Errors with the
			// GDPR code are ignored silently; any other error marks the buttons as failed and
			// shows the message.
			FSParseCloud.fsCallFunctionInBackground(this, "voteSkin", params, new FunctionCallback<HashMap<String, Object>>() {
				@Override
				public void done(HashMap<String, Object> result, ParseException parseException) {
					
					if (parseException == null) {
					
						if (result != null) {
							if (result.containsKey("state")) {
								
								Integer likeData = (Integer)result.get("state");
						    	_updateButtonStates(likeData);
						    	updateLikes();
						    	
							} else {
								_updateLikesError();
							}
						}
					
					} else if (parseException.getCode() != FSParseCloud.FSErrorCodeGDPR) {
											
						_updateLikesError();
						
						new AlertDialog.Builder(context)
							.setTitle("Error")
	    		    		.setMessage(String.format("There was an error submitting your vote.\n\n%s", parseException.getLocalizedMessage()))
	    		    		.setPositiveButton("OK", null)
	    		    		.show();
					}
				}
			});
		}
    }

    /**
     * Posts four more calls to initPreview on the handler, 100, 200, 300 and 500 ms from now. Each
     * call rebuilds the Skin and rewrites the head images.
     */
    public void immediateRefresh() {

        handler.postDelayed(new Runnable() {

        	@Override
    		public void run() {
    			initPreview();
    		}

        }, 100L);

        handler.postDelayed(new Runnable() {

        	@Override
    		public void run() {
    			initPreview();
    		}

        }, 200L);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                initPreview();
            }

        }, 300L);
        
        handler.postDelayed(new Runnable() {

        	@Override
    		public void run() {
    			initPreview();
    		}

        }, 500L);
    }

    /**
     * Rebuilds the Skin from the stored image bytes and model, and shows its preview for the
     * current faceType in the image button. It also saves one PNG per face of the head part to
     * internal storage.
     */
    private void initPreview() {
    	
        try {

        	ParseProxyObject skinObject = (ParseProxyObject)getIntent().getSerializableExtra("skin");
        	// A missing skin extra throws here, and the outer catch only logs it, leaving the
        	// previous image in place.
        	if (skinObject.has("skin_image")) {

                byte[] skinData = skinObject.getBytes("skin_image");

	    		int heightOfRows = 0;
	    		
	    		LinearLayout rl1 = (LinearLayout)findViewById(R.id.linearLayout1);
	    		if (rl1 != null) {
	    			RelativeLayout rl2 = (RelativeLayout)findViewById(R.id.relativeLayoutParent);
	    		
	    			int screenHeight = getResources().getDisplayMetrics().heightPixels;
	    		
	    			DisplayMetrics metrics = getResources().getDisplayMetrics();  	        
	    			// Layout positions are scaled by the display density. For example, with a
	    			// screen height of 1920, a top of 100 and an action bar height of 56 at
	    			// density 2, the surplus is 1920 - 200 - 112 = 1608. That gives 1608/32 = 50
	    			// per row, and 42 after the padding below.
	    			int localTop = (int)(rl1.getTop() * metrics.density);
	
	    			int localActionBarHeight = (int)(getSupportActionBar().getHeight() * metrics.density);
	    			
	    			int heightSurplus = (screenHeight - localTop - localActionBarHeight);

                    heightOfRows = heightSurplus/32; // 32 rows
	    		} else {
	    			Log.e(LOG_TAG, "Err - can not find linear layout... :(");
	    		}

                // When the layout is missing, this leaves -8.
                heightOfRows = heightOfRows - 8; // 8 is used for padding on sides

                int skinModel = skinObject.getInt("skin_model");

                // A skin_model of 1 selects the slim model; every other value selects steve.
                String modelName = skinModel == 1 ? "slim" : "steve";
                
                skin = new Skin(this, skinData, modelName);
                
            	SkinPreview skinPreview = new SkinPreview();
            	    
            	Bitmap pBitmap = skinPreview.preview(skin, faceType, 20, true);
            	
	            ImageButton pImageVIew = (ImageButton)findViewById(R.id.imageButtonPreview);
                if (pImageVIew != null) {
                    pImageVIew.setImageBitmap(pBitmap);
	                pImageVIew.setBackgroundColor(Color.TRANSPARENT);
                }
                
                for (BodyPart bodyPart : skin.getBodyParts()) {

                    if (bodyPart.getType() == BodyPartType.HEAD) {

                        for (Face face : bodyPart.getFaces()) {

                            Bitmap bitmap = skin.preview(bodyPart.getType(), face.getType(), 10);
                            // Each file name is built from the body part and face type names,
                            // lower-cased, so every render overwrites the same files.
                            String filename = String.format("%s_%s.png",
                                    bodyPart.getType().toString(),
                                    face.getType().toString())
                                    .toLowerCase();
                            SkinUtilities.saveBitmapInternalStorage(this.context, bitmap, filename);
                        }
                    }
                }

	    	}
	    	
		} catch (Exception ex) {
			// Any failure in parsing, rendering or saving ends up here and is only logged, so the
			// screen keeps whatever it showed before.
			Log.v(LOG_TAG, "Exception rendering preview: " + ex.getMessage());
		}
	}
    
    /**
     * Calls the whole of init, so the toggle also resets the face to FRONT, redraws the preview
     * and fetches the votes again.
     */
    public void onClickDescription(View v) {
    	hasExpandedDescription = !hasExpandedDescription;
    	init();
    }
    
    public void onClickPreview(View v) {
    	// Tapping the preview steps the same way as rotating right.
    	faceType = FaceType.next(faceType, true);
    	initPreview();
    }
    
    public void onRotateLeftPressed(View v) {
    	faceType = FaceType.next(faceType, false);
    	initPreview();    	
    }
    
    public void onRotateRightPressed(View v) {
    	faceType = FaceType.next(faceType, true);
    	initPreview();
    }
    
    public void buttonReportSkinClicked(View v) {

    	// The report address carries the skin id and two values from BdtUtil as path segments; the
    	// user id is appended as a query parameter only when a user is logged in.
    	String uri = String.format("https://skin-reports.example/incident/report/skin/%s/%s/%s",
                skinId,
                BdtUtil.getBdt(this),
                BdtUtil.getBdtHash(this));
		Bundle headers = new Bundle();

		if (FSParseUser.getCurrentUser() != null) {
			
			String userId = FSParseUser.getCurrentUser().getObjectId();
			String sessionToken = FSParseUser.getCurrentUser().getSessionToken();
			
			// The session token goes in a request header, not the address, so it stays out of the
			// browser's history and the server's logs.
			if (sessionToken.length() != 0) {
				headers.putString("X-Parse-Session-Token", sessionToken);
			}
			if (userId.length() != 0) {
				uri = String.format("%s?userId=%s", uri, userId);
			}
		}

    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    	i.putExtra(Browser.EXTRA_HEADERS, headers);
    	startActivity(i);
    }
    
    /**
     * Offers to import this skin under a new name, starting from the current name with all of it
     * selected. After a successful import, the new skin becomes the selected one and part
     * selection opens with request code 0.
     */
    public void buttonEditClicked(View view) {
    	ParseProxyObject skinObject = (ParseProxyObject)getIntent().getSerializableExtra("skin");
		final EditText input = new EditText(this);
		
		input.setText(skinObject.getString("name"));
		input.setSelection(0, input.getText().length());
		
		new AlertDialog.Builder(this.context)
    		.setTitle("Import Skin")
    		.setMessage("Enter a name for your skin:")
    		.setView(input)
    		.setPositiveButton("Import", new DialogInterface.OnClickListener() {
    		    @Override
				public void onClick(DialogInterface dialog, int whichButton) {
    		    	
    		    	// Only surrounding whitespace is trimmed, so an empty name is passed on as it
    		    	// is.
    		    	String name = input.getText().toString().trim();
    		    	
    		    	ParseProxyObject skinObject = (ParseProxyObject)getIntent().getSerializableExtra("skin");
                    skinObject.put("name", name);

                    SkinDb.SavedSkin savedSkin =
                            SkinDb.importSkin(context, skinObject, getIntent());
                    // A null result from importSkin ends the action without opening the editor.
                    if (savedSkin == null) {
                        return;
                    }

                    Intent intent = new Intent(context, BodyPartSelectionActivity.class);
                    IntentUtility.mergeIntent(intent, getIntent());
                    
                    SkinDb.setSelectedSkin(savedSkin);
                    
                    startActivityForResult(intent, 0);
    		    }
    		})
    		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    		    @Override
				public void onClick(DialogInterface dialog, int whichButton) {
    		        // Do nothing.
    		    }
    		}).show();
    }
    
    public void upload(View view) {

        // Hands over the data of the skin most recently built by initPreview through SkinDb's
        // shared selection, not through the intent.
        SkinDb.setSelectedSkinData(skin.getSkinData());

        Intent intent = new Intent(this, SkinUploadActivity.class);
        IntentUtility.mergeIntent(intent, getIntent());
        startActivity(intent);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

	public void buttonOpenPapercraftClicked(View view) {
        ParseProxyObject skinObject = (ParseProxyObject) getIntent().getSerializableExtra("skin");
        // The name must be present; the stored image bytes are decoded into a bitmap and passed
        // along with that name.
        if (skinObject != null && skinObject.getString("name") != null) {
        	
        	Log.v(LOG_TAG, "Sending..." + skinObject.getString("name"));
        	
        	byte[] skinData = skinObject.getBytes("skin_image");
        	
			Bitmap skinBitmap = BitmapFactory.decodeByteArray(skinData, 0, skinData.length);
			
        	UpsellUtil.openInPapercraftStudio(
        			this,
        			skinBitmap,
        			skinObject.getString("name"));
        }
	}
	
	public void buttonDiscussClicked(View view) {
        if (!FSUserSettings.canUseComments(this)) {

            new AlertDialog.Builder(this)
                    .setTitle("Permission Denied")
                    .setMessage("You do not have permission to access this feature.")
                    .setPositiveButton("OK", null)
                    .show();

            return;
        }

        FSParseUser user = FSParseUser.getCurrentUser();

        if (user != null) {
            // The discussion page receives the skin id, the user id and the session token as query
            // parameters and opens inside WebActivity with the title "Chat".
            String url = String.format("https://discussions.example/api/mc_discussions/?topicId=%s&topicType=Skin&userId=%s&sessionToken=%s&fromApp=com.evnenex.skinstudio",
                    skinId,
                    user.getObjectId(),
                    user.getSessionToken());

            Log.v(LOG_TAG, "Opening... discussion for skin " + skinId);

            Intent i = new Intent(this, WebActivity.class);
            i.putExtra("url", url);
            i.putExtra("title", "Chat");

            startActivity(i);

        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Not logged in!")
                    .setMessage("You need to be logged-in to chat!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        }
	}

    @Override
    protected void onResume() { // always called when returning from activity
        
        super.onResume();

        // onResume also runs right after onCreate, so the first screen is rendered by init and
        // again here. On returning from another activity, the preview restarts at the front face.
        faceType = FaceType.FRONT;
        initPreview();
    }
}
