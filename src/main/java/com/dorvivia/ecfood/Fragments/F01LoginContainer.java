/*
 * Drives the login screen: a main section offers Facebook login, login by mail and registration,
 * and the last two slide up over it as overlays. current_section records which overlay is open, so
 * that onBackPressed can slide it down again, and the animating flag makes back presses do nothing
 * while the description fades. Each server call goes through the shared API client with a Retrofit
 * callback. A successful login stores the returned token in preferences and asks the V01Login host
 * to navigate; a successful registration is followed by a login with the same credentials.
 * onCreate must run before Facebook results arrive, because it registers the callback that
 * receives them.
 */
package com.dorvivia.ecfood.Fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog.OnDateSetListener;
import com.dorvivia.ecfood.Activities.FacebookActivity;
import com.dorvivia.ecfood.Activities.V01Login;
import com.dorvivia.ecfood.Communications.Gustapp;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMLoginAnswer;
import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMUser;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMUserForLogin;
import com.dorvivia.ecfood.Communications.ServerMappings.Parameters.SMUserForRegister;
import com.dorvivia.ecfood.Dialogs.ResetPass;
import com.dorvivia.ecfood.Interfaces.OnBackPressed;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.Utils;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.maps.model.LatLng;
import com.nineoldandroids.animation.Animator;
import com.orhanobut.logger.Logger;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class F01LoginContainer extends Fragment implements OnBackPressed {
	
	/**
	 * Section ids kept in current_section. onButtonPressed moves from MAIN to REGISTER or
	 * LOGIN_BY_MAIL, and onBackPressed moves back to MAIN.
	 */
	final int MAIN = 0;
	final int LOGIN_BY_MAIL = 1;
	final int REGISTER = 2;
	
	/**
	 * True only while toggleGustappDescription's fade is running; it is set at the fade's start
	 * and cleared at its end. The slide animations of the sections do not touch it.
	 */
	boolean animating = false;
	
	int current_section = MAIN;
	
	LinearLayout ll_fadingContainer;
	
	/**
	 * Starts at the current instant and changes only through `listener`. Because the fragment is
	 * retained, a picked date survives a configuration change along with this field.
	 */
	Calendar date = Calendar.getInstance();
	CalendarDatePickerDialog calendarDatePickerDialog;
	/**
	 * Writes only the visible text and leaves `date` unchanged. monthOfYear is zero-based, which
	 * matches the index into the default locale's month names, so 0 selects the first month.
	 */
	OnDateSetListener dateSetListener = new CalendarDatePickerDialog.OnDateSetListener() {
			
		@SuppressWarnings("deprecation")
		@Override
		public void onDateSet(CalendarDatePickerDialog dialog, int year,
				int monthOfYear, int dayOfMonth) {
			
			editBirth.setText(String.valueOf(dayOfMonth) 
					+ " de " 
					+ new DateFormatSymbols().getMonths()[monthOfYear]
					+ " de "
					+ String.valueOf(year));
		}
	};
	
	OnDateSetListener listener = new CalendarDatePickerDialog.OnDateSetListener() {
			
		@SuppressWarnings("deprecation")
		@Override
		public void onDateSet(CalendarDatePickerDialog dialog, int year,
				int monthOfYear, int dayOfMonth) {
			// The shown text is never parsed back. Registration uses this Calendar, and is refused
			// while no date has been picked.
			date.set(year, monthOfYear, dayOfMonth);
			editBirth.setText(String.valueOf(dayOfMonth) 
					+ " de " 
					+ new DateFormatSymbols().getMonths()[monthOfYear]
					+ " de "
					+ String.valueOf(year));
		}
	};
	
	/**
	 * Runs when the Facebook SDK delivers a login result through the host's callback manager. A
	 * success without an access token is only logged, so nothing further happens; cancel only
	 * logs, and an error shows a toast.
	 */
	FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult> () {
	    @Override
	    public void onSuccess(LoginResult loginResult) {
	    	Logger.i("FaceSDK", "LoginManager FacebookCallback onSuccess");
	    	if(loginResult.getAccessToken() != null){
            	Logger.i("FaceSDK", "Access Token received");
            	facebookSuccess(loginResult.getAccessToken().getToken());
            }
	    }
	    @Override
	    public void onCancel() {
	    	Logger.i("FaceSDK", "LoginManager FacebookCallback onCancel");
	    }

	    @Override
	    public void onError(FacebookException exception) {
	    	Logger.i("FaceSDK", "LoginManager FacebookCallback onError");
	    	Toast.makeText(getActivity(), "Ha ocurrido un error con Facebook\nInténtalo nuevamente", Toast.LENGTH_SHORT).show();
	    }
	};

	// onCreate Overrided Method 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The fragment instance is kept across configuration changes, so fields such as
	    // current_section and date survive while onCreateView rebuilds the views.
	    setRetainInstance(true);
	    
	    // The host must be a V01Login. Its callback manager is the one that onActivityResult
	    // feeds, which is how loginCallback receives the Facebook result.
	    LoginManager.getInstance().registerCallback(((V01Login)getActivity()).getCallbackManager(), loginCallback);
	}
	 
	/**
	 * The Facebook token is stored in preferences before the server exchange starts, whatever the
	 * exchange's outcome.
	 */
	private void facebookSuccess(String accessToken){
		Utils.saveValueInPrefs(getActivity(), "facebookToken", accessToken);

		doOnlineFaceBookLogin(accessToken);
	}
	
	/**
	 * Root view, kept so that releaseBitmaps can strip its drawables in onDestroy.
	 */
	RelativeLayout rl_container;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		rl_container = (RelativeLayout) inflater.inflate(R.layout.v01fragment_login_container, container, false);
		
		// configureRegisterSection also assigns ll_fadingContainer; toggleGustappDescription skips
		// its fade while that field is still null.
		configureMainContent(rl_container);
		configureLoginByMailSection(rl_container);
		configureRegisterSection(rl_container);

		// Consumes back key events that reach the root view. Moving back between sections happens
		// in onBackPressed.
		rl_container.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});
		
		return rl_container;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Passes the result to the host's callback manager, where the Facebook SDK turns it into a
	    // call on loginCallback.
	    if(getActivity() != null && (((FacebookActivity)getActivity()).getCallbackManager() != null))
	    	((V01Login)getActivity()).getCallbackManager().onActivityResult(requestCode, resultCode, data);
	 }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	// Slides up the chosen section over the main content
	private void onButtonPressed(int id){
		// The ids act as keys, not as the views that were clicked. For example, the manual row
		// sends the mail image id, and that opens the REGISTER section.
		switch (id) {
		case R.id.v01_iv_imageView_mail:
			toggleGustappDescription(false);
			Animation appearRegister = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
			// Fill-after keeps the end state of the slide, so the section stays in place and the
			// main content stays faded once the animations finish.
			appearRegister.setFillAfter(true);
			// Made visible before animating, because onBackPressed sets the section to GONE when
			// its slide-down ends.
			getView().findViewById(R.id.v01_section_bl_register).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.v01_section_bl_register).startAnimation(appearRegister);
			
			Animation fadeOutMain = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
			fadeOutMain.setFillAfter(true);
			getView().findViewById(R.id.v01_section_rl_login_main).startAnimation(fadeOutMain);
			
			// Recorded so that the next back press knows which section to slide down.
			current_section = REGISTER;
			break;

		case R.id.v01_txt_login:
			toggleGustappDescription(false);
			Animation appearLogin = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
			appearLogin.setFillAfter(true);
			getView().findViewById(R.id.v01_section_bl_login_by_mail).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.v01_section_bl_login_by_mail).startAnimation(appearLogin);
			
			Animation fadeOutLogin = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
			fadeOutLogin.setFillAfter(true);
			getView().findViewById(R.id.v01_section_rl_login_main).startAnimation(fadeOutLogin);
			
			current_section = LOGIN_BY_MAIL;
			break;
		}
	}
	
	// Configure first section to display
	private void configureMainContent(final View v){

		// Activity.runOnUiThread runs the Runnable immediately when called on the UI thread, so
		// the listeners exist as soon as onCreateView returns.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				v.findViewById(R.id.v01_rl_manual).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						onButtonPressed(R.id.v01_iv_imageView_mail);
					}
				});
				
				// The listener goes on the parent LinearLayout, so the whole row around the login
				// text is tappable.
				LinearLayout ll_parent = ((LinearLayout)v.findViewById(R.id.v01_txt_login).getParent());
		        ll_parent.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						onButtonPressed(R.id.v01_txt_login);
					}
				});
				
				v.findViewById(R.id.v01_rl_face).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Opens the Facebook login flow. Its outcome comes back through
						// onActivityResult to loginCallback.
						LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "user_friends", "email"));
					}
				});
				
				Utils.makeImageViewMiniScaleOnClick(v.findViewById(R.id.v01_rl_manual));
		        Utils.makeImageViewMiniScaleOnClick(v.findViewById(R.id.v01_rl_face));
			}
		});
	}
	
	/**
	 * Email and password are sent empty. The Facebook token travels in the request with an
	 * "FBToken " prefix, next to the device's registration_id from preferences and the host's city
	 * name.
	 */
	private void doOnlineFaceBookLogin(String token){
		SMUserForLogin loginParams = new SMUserForLogin("",Utils.getKeyFromPrefs(getActivity(), "registration_id"), "", ((V01Login)getActivity()).generateCityName());		
		Gustapp.getInstance().getGustappHeadersLess().LoginByFace("FBToken "+token, loginParams, new Callback<SMLoginAnswer>() {

			@Override
			public void success(SMLoginAnswer ans, Response arg1) {
				// If the fragment is being removed, the result is dropped. Otherwise, any
				// exception while saving or navigating is caught and only logged, and the user
				// stays on this screen.
				if(F01LoginContainer.this.isRemoving()){
					Logger.i("actividad previamente finalizada, ignorando resultado");
				}else{
					try {
						Utils.saveValueInPrefs(getActivity(), "GustappToken", ans.token);
						Utils.saveValueInPrefs(getActivity(), "LoggedBy", "LoggedByFace");
						// When the server does not ask for meet-me, the user is marked as having
						// registered likes before going to the recommended screen.
						if(ans.goToMeetMe){
							((V01Login)getActivity()).gotoMeetMe();
						}else{
							Utils.saveValueInPrefs(getActivity(), "UserLikesRegistered", "true");
							((V01Login)getActivity()).gotoRecommended();
						}
					} catch (Exception e) {
						Logger.e((e.getMessage()!=null)?e.getMessage():"no desc");
					}
				}
			}
			
			@Override
			public void failure(RetrofitError arg0) {
				if(F01LoginContainer.this.isRemoving()){
					Logger.i("actividad previamente finalizada, ignorando resultado");
				}else{
					try {
						// A network error gets a connection hint; any other failure, such as an
						// HTTP error status, gets a generic retry message.
						if(arg0.isNetworkError()){
							Toast.makeText(getActivity(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(), "Ha ocurrido un error\nInténtalo nuevamente", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Logger.e((e.getMessage()!=null)?e.getMessage():"no desc");
					}
				}
			}
		});
	}
	
	/***********************************************************************/
	/********************** Login by Online Mail ***************************/
	/***********************************************************************/
	
	private EditText editMail, editPass;
	
	private void configureLoginByMailSection(View v){
		editMail = ((EditText)v.findViewById(R.id.v01_fet_login_mail));
		editPass = ((EditText)v.findViewById(R.id.v01_fet_login_pass));
		
		v.findViewById(R.id.v01_ll_header_login).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doOnlineLogin();
			}
		});
		
		v.findViewById(R.id.v01_ftv_text_forgot_pass).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResetPass resetPass = new ResetPass();
				resetPass.show(getActivity().getSupportFragmentManager(), "registrar");
			}
		});
		
		Utils.makeImageViewMiniScaleOnClick(v.findViewById(R.id.v01_ll_header_login));
	}
	
	/**
	 * Nothing is sent unless validation passes. Email and password are sent trimmed, and a success
	 * is recorded as a mail login.
	 */
	private void doOnlineLogin(){
		if(areAllOnlineFieldsFilled()){
			SMUserForLogin loginParams = new SMUserForLogin(editMail.getText().toString().trim(), Utils.getKeyFromPrefs(getActivity(), "registration_id"), editPass.getText().toString().trim(), ((V01Login)getActivity()).generateCityName());		
			Gustapp.getInstance().getGustappHeadersLess().Login(loginParams, new Callback<SMLoginAnswer>() {
	
				@Override
				public void success(SMLoginAnswer ans, Response arg1) {
					
					if(F01LoginContainer.this.isRemoving()){
						Logger.i("actividad previamente finalizada, ignorando resultado");
					}else{
						try {
							Utils.saveValueInPrefs(getActivity(), "GustappToken", ans.token);
							Utils.saveValueInPrefs(getActivity(), "LoggedBy", "LoggedByMail");
							if(ans.goToMeetMe){
								((V01Login)getActivity()).gotoMeetMe();
							}else{
								Utils.saveValueInPrefs(getActivity(), "UserLikesRegistered", "true");
								((V01Login)getActivity()).gotoRecommended();
							}
						} catch (Exception e) {
							Logger.e((e.getMessage()!=null)?e.getMessage():"no desc");
						}
					}
				}
				
				@Override
				public void failure(RetrofitError arg0) {
					if(F01LoginContainer.this.isRemoving()){
						Logger.i("actividad previamente finalizada, ignorando resultado");
					}else{
						try {
							if(arg0.isNetworkError()){
								Toast.makeText(getActivity(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getActivity(), "Ha ocurrido un error\nInténtalo nuevamente", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Logger.e((e.getMessage()!=null)?e.getMessage():"no desc");
						}
					}
				}
			});
		}
	}
	
	private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile(".+@.+\\.[a-zA-Z]+");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
	}
	
	private void shakeView(View view){
		// translationX keyframes in pixels over 750 ms. The swing shrinks from 25 to 15 to 6 and
		// ends at 0, so the view returns to where it was.
		ValueAnimator va = ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25,15, -15, 6, -6, 0).setDuration(750);
		va.start();
	}
	
	/**
	 * Checks run in order and stop at the first failure, so only one toast shows and only one
	 * field is shaken and focused.
	 */
	private boolean areAllOnlineFieldsFilled(){
		boolean filled = true;
		
		if(editMail.getText().toString().trim().isEmpty()){
			Toast.makeText(getActivity(), "Ingresa tu e-mail", Toast.LENGTH_LONG).show();
			// The parent container of the field is shaken, not the EditText itself.
			shakeView((View)editMail.getParent());
			editMail.requestFocus();
			filled = false;
		}else if(!isValidEmail(editMail.getText().toString().trim())){
			Toast.makeText(getActivity(), "ingresa un e-mail válido", Toast.LENGTH_LONG).show();			
			shakeView((View)editMail.getParent());
			editMail.requestFocus();
			filled = false;
		}else if(editPass.getText().toString().trim().isEmpty()){
			Toast.makeText(getActivity(), "Ingresa tu contraseña", Toast.LENGTH_LONG).show();
			shakeView((View)editPass.getParent());
			editPass.requestFocus();
			filled = false;
		}else if(editPass.getText().toString().trim().isEmpty()){
			Toast.makeText(getActivity(), "Ingresa tu contraseña", Toast.LENGTH_LONG).show();
			shakeView((View)editPass.getParent());
			editPass.requestFocus();
			filled = false;
		}
		
		return filled;
	}
	
	/***********************************************************************/
	/********************** Register by Online Mail ************************/
	/***********************************************************************/
	
	private EditText editName, editMailRegister, editPassRegister, editPassRepeat, editBirth;
	/**
	 * Exclusive gender toggles kept through setSelected; tapping one clears the other.
	 */
	private ImageButton man, woman;
	
	private void configureRegisterSection(View v){
		
		// The picker opens on today's date.
		calendarDatePickerDialog = CalendarDatePickerDialog
	            .newInstance(dateSetListener, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
	                         Calendar.getInstance().get(Calendar.DAY_OF_MONTH));		
		// This replaces the listener passed to newInstance above, so `listener` is the one in
		// effect. It is also the only one that stores the picked date in `date`, which
		// generateBirthDate sends to the server.
		calendarDatePickerDialog.setOnDateSetListener(listener);
		man = (ImageButton)v.findViewById(R.id.v01_iv_imageView_man);
		woman = (ImageButton)v.findViewById(R.id.v01_iv_imageView_woman);
		
		man.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				woman.setSelected(false);
				man.setSelected(true);
			}
		});
		
		woman.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				man.setSelected(false);
				woman.setSelected(true);
			}
		});
		
		editName = (EditText)v.findViewById(R.id.v01_fet_edit_name);
		editMailRegister = (EditText)v.findViewById(R.id.v01_fet_edit_mail);
		editPassRegister = (EditText)v.findViewById(R.id.v01_fet_edit_pass);
		editPassRepeat = (EditText)v.findViewById(R.id.v01_fet_edit_pass_repeat);
		editBirth = (EditText)v.findViewById(R.id.v01_fet_edit_birdth);
		// With TYPE_NULL the field takes no typed input, so its text comes only from the date
		// picker listener.
		editBirth.setInputType(InputType.TYPE_NULL);
		// Returning true consumes every editor action on the birth field.
		editBirth.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView arg0, int action, KeyEvent arg2) {
				int actionId = action & EditorInfo.IME_MASK_ACTION;
				switch (actionId) {
					default:
				}
				return true;
			}
		});
		
		// The first tap focuses the field and opens the picker here. Later taps on the
		// already-focused field raise no focus change, so the click listener below opens it
		// instead.
		editBirth.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					showBirthDateSelector();
				}
			}
		});
		
		editBirth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(editBirth.isFocused()){
					showBirthDateSelector();
				}
			}
		});
		
		v.findViewById(R.id.v01_ll_header_register).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doOnlineRegistration();
			}
		});
		
		ll_fadingContainer = (LinearLayout)v.findViewById(R.id.v01_final_frag_text_container);
		
		Utils.makeImageViewMiniScaleOnClick(v.findViewById(R.id.v01_ll_header_register));
	}
	
	private void showBirthDateSelector() {
        // The isVisible check stops a second show when focus and click both fire for the same tap.
        if (calendarDatePickerDialog!=null && !calendarDatePickerDialog.isVisible() ) {                    
        	calendarDatePickerDialog.show(getActivity().getSupportFragmentManager(), null);
        }
        
	}
	
	/**
	 * Birth date goes as "yyyy-MM-dd", gender as 'M' or 'F', and position as "lat,long".
	 * registerParams is final so that the callback can reuse its email and password for the
	 * follow-up login.
	 */
	private void doOnlineRegistration(){
		if(areAllRegisterFieldsFilled()){
			final SMUserForRegister registerParams = new SMUserForRegister(editName.getText().toString().trim(),
					"",
					editMailRegister.getText().toString().trim(),
					editPassRegister.getText().toString().trim(),
					generateBirthDate(),
					generateGender(),
					generateLatLong()); //Latitud,Longitud
			
			Gustapp.getInstance().getGustappHeadersLess().Register(registerParams, new Callback<SMUser>() {

				@Override
				public void success(SMUser u, Response arg1) {
					// A new account is logged in with the same trimmed email and password that
					// were just registered, unless the user has left the login screen.
					if(F01LoginContainer.this.isRemoving() || getActivity() == null){
						Logger.i("actividad previamente finalizada, ignorando resultado");
					}else{
						doOnlineLoginRegister(registerParams.correo, registerParams.contrasena);
					}
				}
				
				@Override
				public void failure(RetrofitError arg0) {
					// Unlike success, this branch does not check getActivity; an exception while
					// showing the toast is caught and logged.
					if(F01LoginContainer.this.isRemoving()){
						Logger.i("actividad previamente finalizada, ignorando resultado");
					}else{
						try {
							if(arg0.isNetworkError()){
								Toast.makeText(getActivity(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getActivity(), "Ha ocurrido un error\nInténtalo nuevamente", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Logger.e((e.getMessage()!=null)?e.getMessage():"no desc");
						}
					}
				}
			});
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure. The repeat check compares the untrimmed
	 * texts with equals.
	 */
	private boolean areAllRegisterFieldsFilled(){
		boolean filled = true;
		
		if(editName.getText().toString().trim().isEmpty()){
			Toast.makeText(getActivity(), "Ingresa tu nombre", Toast.LENGTH_SHORT).show();
			shakeView((View)editName.getParent());
			editName.requestFocus();
			filled = false;
		}else if(editMailRegister.getText().toString().trim().isEmpty()){
			Toast.makeText(getActivity(), "Ingresa tu e-mail", Toast.LENGTH_SHORT).show();
			shakeView((View)editMailRegister.getParent());
			editMailRegister.requestFocus();
			filled = false;
		}else if(!isValidEmail(editMailRegister.getText().toString().trim())){
			Toast.makeText(getActivity(), "Digita un e-mail válido", Toast.LENGTH_SHORT).show();
			shakeView((View)editMailRegister.getParent());
			editMailRegister.requestFocus();
			filled = false;
		}else if(editPassRegister.getText().toString().trim().isEmpty()){
			Toast.makeText(getActivity(), "Ingresa tu contraseña", Toast.LENGTH_SHORT).show();
			shakeView((View)editPassRegister.getParent());
			editPassRegister.requestFocus();
			filled = false;
		}else if(editPassRepeat.getText().toString().trim().isEmpty()){
			Toast.makeText(getActivity(), "Repite tu contraseña", Toast.LENGTH_SHORT).show();
			shakeView((View)editPassRepeat.getParent());
			editPassRepeat.requestFocus();
			filled = false;
		}else if(!editPassRegister.getText().toString().equals(editPassRepeat.getText().toString())){
			Toast.makeText(getActivity(), "No coinciden las contraseñas", Toast.LENGTH_SHORT).show();
			shakeView((View)editPassRepeat.getParent());
			editPassRepeat.requestFocus();
			filled = false;
		}else if(editBirth.getText().toString().trim().isEmpty()){
			Toast.makeText(getActivity(), "Ingresa tu fecha de nacimiento", Toast.LENGTH_SHORT).show();
			shakeView((View)editBirth.getParent());
			editBirth.requestFocus();
			filled = false;
		}
		
		return filled;
	}
	
	/**
	 * Called after a successful registration. Every success goes to meet-me, without the
	 * goToMeetMe branch and without setting UserLikesRegistered.
	 */
	private void doOnlineLoginRegister(String email, String pass){
		SMUserForLogin loginParams = new SMUserForLogin(email, Utils.getKeyFromPrefs(getActivity(), "registration_id"), pass, ((V01Login)getActivity()).generateCityName());		
		Gustapp.getInstance().getGustappHeadersLess().Login(loginParams, new Callback<SMLoginAnswer>() {

			@Override
			public void success(SMLoginAnswer ans, Response arg1) {
				if(F01LoginContainer.this.isRemoving()){
					Logger.i("actividad previamente finalizada, ignorando resultado");
				}else{
					try {
						Utils.saveValueInPrefs(getActivity(), "GustappToken", ans.token);
						Utils.saveValueInPrefs(getActivity(), "LoggedBy", "LoggedByMail");
						((V01Login)getActivity()).gotoMeetMe();
					} catch (Exception e) {

						Logger.e((e.getMessage()!=null)?e.getMessage():"no desc");
					}
				}
			}
			
			@Override
			public void failure(RetrofitError arg0) {
				if(F01LoginContainer.this.isRemoving()){
					Logger.i("actividad previamente finalizada, ignorando resultado");
				}else{
					try {
						if(arg0.isNetworkError()){
							Toast.makeText(getActivity(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(), "Ha ocurrido un error\nInténtalo nuevamente", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Logger.e((e.getMessage()!=null)?e.getMessage():"no desc");
					}
				}
			}
		});
	}
	
	@Override
	public boolean onBackPressed(Activity activityContext) {
		boolean shouldBodyHandled = false;
		
		if(animating){
			shouldBodyHandled = false;
		}else{
			switch (current_section) {
				case REGISTER:
					toggleGustappDescription(true);
					// When the slide-down ends, the section is set to GONE, so it no longer draws
					// or takes touches until onButtonPressed shows it again.
					Animation disappearRegister = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
					disappearRegister.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {}

						@Override
						public void onAnimationEnd(Animation arg0) {
							getView().findViewById(R.id.v01_section_bl_register).setVisibility(View.GONE);
						}
					});
					getView().findViewById(R.id.v01_section_bl_register).startAnimation(disappearRegister);
					
					Animation fadeInRegister = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
					fadeInRegister.setFillAfter(true);
					fadeInRegister.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {}

						@Override
						public void onAnimationEnd(Animation arg0) {
							// The main content is redrawn and its drawable state refreshed once
							// the fade-in ends.
							getView().findViewById(R.id.v01_section_rl_login_main).invalidate();
							getView().findViewById(R.id.v01_section_rl_login_main).refreshDrawableState();
						}
					});
					getView().findViewById(R.id.v01_section_rl_login_main).startAnimation(fadeInRegister);
					
					// Switched at once, not at animation end. A second back press before the fade
					// starts is therefore treated as a press on MAIN.
					current_section = MAIN;
					break;
				case LOGIN_BY_MAIL:
					toggleGustappDescription(true);
					Animation disappearLogin = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
					disappearLogin.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {}

						@Override
						public void onAnimationEnd(Animation arg0) {
							getView().findViewById(R.id.v01_section_bl_login_by_mail).setVisibility(View.GONE);
						}
					});
					getView().findViewById(R.id.v01_section_bl_login_by_mail).startAnimation(disappearLogin);

					Animation fadeInLogin = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
					fadeInLogin.setFillAfter(true);
					fadeInLogin.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {}

						@Override
						public void onAnimationEnd(Animation arg0) {
							getView().findViewById(R.id.v01_section_rl_login_main).invalidate();
							getView().findViewById(R.id.v01_section_rl_login_main).refreshDrawableState();
						}
					});
					getView().findViewById(R.id.v01_section_rl_login_main).startAnimation(fadeInLogin);
					
					current_section = MAIN;
					break;
				case MAIN:
					shouldBodyHandled = true;
			}
		}
		
		return shouldBodyHandled;
	}
	
	/**
	 * The Calendar month is zero-based but "MM" prints it one-based. For example, date.set(year,
	 * 2, 5) formats as year-03-05.
	 */
	private String generateBirthDate(){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return simpleDateFormat.format(date.getTime());
	}
	
    public Character generateGender() {
    	// Returns 'F' whenever man is not selected, including when neither button was tapped.
    	return (man.isSelected()) ? 'M' : 'F';
    }
    
    /**
     * Any exception while reading the host position, including a NullPointerException from a null
     * LatLng, leaves the "0,0" default. A position of 1.5, -2.25 gives "1.5,-2.25".
     */
    public String generateLatLong(){
    	String loc = "0,0";
    	try{
			LatLng actualPosition = ((V01Login)getActivity()).getPosition();
			loc = String.valueOf(actualPosition.latitude)+","+String.valueOf(actualPosition.longitude);
	    }catch(Exception e){};
	    return loc;
    }
    
    /**
     * Fades the description container in or out over 700 ms. Fading in makes it VISIBLE at the
     * start, and fading out makes it GONE at the end. animating stays true for the fade's length,
     * and any exception is logged.
     */
    private void toggleGustappDescription(boolean shouldDisplay){
    	
    	try {
    		if(getView()!= null && ll_fadingContainer != null){
    			if(shouldDisplay){
    	    		YoYo.with(Techniques.FadeIn).duration(700).withListener(new Animator.AnimatorListener() {
    					
    					@Override
    					public void onAnimationStart(Animator arg0) {
    						ll_fadingContainer.setVisibility(View.VISIBLE);
    						animating = true;
    					}
    					
    					@Override
    					public void onAnimationRepeat(Animator arg0) {}
    					
    					@Override
    					public void onAnimationEnd(Animator arg0) {
    						animating = false;
    					}
    					
    					@Override
    					public void onAnimationCancel(Animator arg0) {}
    				}).playOn(ll_fadingContainer);
    	    	}else{
    	    		YoYo.with(Techniques.FadeOut).duration(700).withListener(new Animator.AnimatorListener() {
    					
    					@Override
    					public void onAnimationStart(Animator arg0) {
    						animating = true;
    					}
    					
    					@Override
    					public void onAnimationRepeat(Animator arg0) {}
    					
    					@Override
    					public void onAnimationEnd(Animator arg0) {
    						ll_fadingContainer.setVisibility(View.GONE);
    						animating = false;
    					}
    					
    					@Override
    					public void onAnimationCancel(Animator arg0) {}
    				}).playOn(ll_fadingContainer);
    	    	}
    		}
		} catch (Exception e) {
			Logger.e((e.getMessage()!=null)?e.getMessage():"no desc");
		}
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Because the instance is retained, this runs when the fragment is finally destroyed, not
		// on every rotation.
		releaseBitmaps();
	}
	
	/**
	 * Clears the root background, unbinds the view tree's drawables and nulls the view and picker
	 * fields. Any exception, such as rl_container being null when no view was created, is silently
	 * ignored.
	 */
	public void releaseBitmaps(){
		try {
			rl_container.setBackground(null);
			Utils.unbindDrawables(rl_container);
			
			calendarDatePickerDialog = null;
			editMail = null;
			editPass = null;
			editName = null;
			editMailRegister = null;
			editPassRegister = null;
			editBirth = null;
			man = woman = null;
			rl_container = null;
			ll_fadingContainer = null;
			date = null;
			// System.gc only asks the runtime to collect; it does not force a collection.
			System.gc();
		} catch (Exception e) {}
	}
}
