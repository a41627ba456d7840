/*
 * Shows a pushed message's web page full screen, or hands the message on and closes. onCreate
 * reads a flag into a and a serialized message from the launching Intent, and keeps the message's
 * c field in b. A type-0 message is posted to the handler with what 1 after 500 ms; access$200
 * inflates the layout, fills the FullScreenView held in c and loads the page. The fields a, b and
 * c are shared by these steps, the back key and the lifecycle methods, which forward pause, resume
 * and destroy to the view.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.data.m;
import cn.jpush.android.helpers.g;
import cn.jpush.android.util.z;

import java.io.File;

public class PushActivity extends Activity {
	
	/**
	 * Filled once by the static initializer with 20 entries; every log tag, message, resource name
	 * and Intent key in the class is read from it by index.
	 */
	static final String[] z_2;
	/**
	 * Message key taken from the message's c field and passed to g.a with codes 1000 and 1006.
	 */
	String b;
	/**
	 * When true, a local copy of the page is never loaded and the 1000 report is skipped.
	 */
	boolean a = false;
	/**
	 * Stays null until access$200 finds the view, so every user of it checks for null first.
	 */
	FullScreenView c = null;
	
    private Handler handler = new f(this);

    // Decodes the obfuscated string table
	static {
		// Each pass XORs every char of string with a key chosen by its position modulo 5, interns
		// the result and stores it in table[index]; state starts at -1 so the default case fills
		// slot 0, cases 0 to 17 fill slots 1 to 18, and case 18 fills slot 19 and publishes the
		// table.
		String[] table = new String[20];
		String string = "";
		int state = -1;
		int index = 0;
		outer: while (true) {
			char[] charArray = string.toCharArray();
			int length = charArray.length;
			int pos;
			int decoded;
			if (length <= 1) {
				pos = 0;
				decoded = 0;
			} else {
				pos = 0;
				decoded = 1;
			}
			while (true) {
				if (decoded == 0) {
					int at = pos;
					while (true) {
						char ch = charArray[at];
						int key;
						switch (pos % 5) {
							case 0:
								key = 45;
								break;
							case 1:
								key = 34;
								break;
							case 2:
								key = 44;
								break;
							case 3:
								key = 77;
								break;
							default:
								key = 109;
								break;
						}
						charArray[at] = (char) (key ^ ch);
						pos++;
						if (length != 0) {
							break;
						}
						at = length;
					}
					decoded = 1;
					continue;
				}
				// Once pos has passed the last char, the whole array has been XORed and is turned
				// into a String.
				if (length <= pos) {
					String _new = new String(charArray).intern();
					switch (state) {
						case 0:
							table[index] = _new;
							string = "";
							index = 2;
							state = 1;
							continue outer;
						case 1:
							table[index] = _new;
							string = "";
							index = 3;
							state = 2;
							continue outer;
						case 2:
							table[index] = _new;
							string = "";
							index = 4;
							state = 3;
							continue outer;
						case 3:
							table[index] = _new;
							index = 5;
							string = "";
							state = 4;
							continue outer;
						case 4:
							table[index] = _new;
							index = 6;
							string = "";
							state = 5;
							continue outer;
						case 5:
							table[index] = _new;
							index = 7;
							string = "";
							state = 6;
							continue outer;
						case 6:
							table[index] = _new;
							index = 8;
							string = "";
							state = 7;
							continue outer;
						case 7:
							table[index] = _new;
							index = 9;
							string = "";
							state = 8;
							continue outer;
						case 8:
							table[index] = _new;
							index = 10;
							string = "";
							state = 9;
							continue outer;
						case 9:
							table[index] = _new;
							index = 11;
							string = "";
							state = 10;
							continue outer;
						case 10:
							table[index] = _new;
							index = 12;
							string = "";
							state = 11;
							continue outer;
						case 11:
							table[index] = _new;
							index = 13;
							string = "";
							state = 12;
							continue outer;
						case 12:
							table[index] = _new;
							index = 14;
							string = "";
							state = 13;
							continue outer;
						case 13:
							table[index] = _new;
							index = 15;
							string = "";
							state = 14;
							continue outer;
						case 14:
							table[index] = _new;
							index = 16;
							string = "";
							state = 15;
							continue outer;
						case 15:
							table[index] = _new;
							index = 17;
							string = "";
							state = 16;
							continue outer;
						case 16:
							table[index] = _new;
							index = 18;
							string = "";
							state = 17;
							continue outer;
						case 17:
							table[index] = _new;
							index = 19;
							string = "";
							state = 18;
							continue outer;
						case 18:
							table[index] = _new;
							z_2 = table;
							break outer;
						default:
							table[index] = _new;
							string = "";
							index = 1;
							state = 0;
							continue outer;
					}
				}
				decoded = 0;
			}
		}
	}

	/**
	 * For a message whose H is 0, inflates the layout named by z_2[8] and checks the message URL
	 * with d.a. A URL that fails is passed to api.m.a with 0 and the activity closes. Otherwise,
	 * when p_2 is set, the view is bound and loaded, and code 1000 is reported through g.a unless
	 * a is set.
	 */
	static void access$200(PushActivity activity, cn.jpush.android.data.c message) {
		z.c();
		if (message == null) {
			z.d(z_2[1], z_2[6]);
			activity.finish();
		}
		m entity = (m) message;
		if (entity.H == 0) {
			int layoutId = activity.getResources().getIdentifier(z_2[8], z_2[5], activity.getPackageName());
			// getIdentifier returns 0 when no resource of that name and type exists, so the
			// activity closes instead of inflating.
			if (layoutId == 0) {
				z.e(z_2[1], z_2[4]);
				activity.finish();
			} else {
				activity.setContentView(layoutId);
				String url = entity.a;
				if (!cn.jpush.android.helpers.d.a(url)) {
					cn.jpush.android.api.m.a(activity, message, 0);
					activity.finish();
				} else {
					String localPath = entity.L;
					if (entity.p_2) {
						int viewId = activity.getResources()
								.getIdentifier(z_2[3], z_2[7], activity.getPackageName());
						if (viewId == 0) {
							z.e(z_2[1], z_2[10]);
							activity.finish();
							return;
						}
						activity.c = (FullScreenView) activity.findViewById(viewId);
						activity.c.initModule(activity, message);
						// The z_2[9] part is stripped only for the existence check; loadUrl
						// receives the path unchanged.
						if (!TextUtils.isEmpty(localPath) && new File(localPath.replace(z_2[9], "")).exists() && !activity.a) {
							activity.c.loadUrl(localPath);
						} else {
							activity.c.loadUrl(url);
						}
					}
					if (!activity.a) {
						g.a(activity.b, 1000, activity);
					}
				}
			}
		}
	}

    public final void a() {
        if (c!=null) {
            c.showTitleBar();
        }
    }

    /**
     * Looks at the most recent running task and relaunches the app only when that task's base
     * activity is also its top one; any exception, such as an empty task list, also relaunches. In
     * every case the activity then finishes.
     */
    public final void b() {
        try {
            ActivityManager activtyManager = (ActivityManager)this.getSystemService(z_2[19]);
            ComponentName baseActivity = activtyManager.getRunningTasks(1).get(0).baseActivity;
            ComponentName topActivity = activtyManager.getRunningTasks(1).get(0).topActivity;
            new StringBuilder(z_2[17]).append(baseActivity.toString());
            z.b();
            new StringBuilder(z_2[18]).append(topActivity.toString());
            z.b();
            if (baseActivity != null && topActivity != null && topActivity.toString().equals(baseActivity.toString())) {
                this.launchApp();
            }
        } catch (Exception e) {
            this.launchApp();
        }
        this.finish();
    }
    
    /**
     * NEW_TASK with CLEAR_TOP starts the package's launcher activity in its own task and clears
     * anything above it there; a missing launch intent is only logged.
     */
    private void launchApp() {
        PackageManager manager = this.getPackageManager();
        String name = this.getApplicationContext().getPackageName();
        if (!name.isEmpty()) {
            Intent runningIntent = manager.getLaunchIntentForPackage(name);
            if (runningIntent == null) {
                z.d(z_2[1], z_2[0]);
            } else {
                runningIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(runningIntent);
            }
        } else {
            z.d(z_2[1], z_2[2]);
        }
    }

	
	/**
	 * Web history is consumed first, so only when the page cannot go back is code 1006 reported
	 * and b() called to close.
	 */
	@Override
	public void onBackPressed() {
		if (c!=null&&c.webviewCanGoBack()) {
			c.webviewGoBack();
		} else {
		    g.a(b, 1006, this);
		    this.b();
		}
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if (getIntent()!=null) {
    		try {
    			// Any failure while reading the extras, such as an extra of the wrong type, lands
    			// in the catch below, which logs and finishes.
    			a = getIntent().getBooleanExtra(z_2[12], false);
	    		cn.jpush.android.data.c pushMessage = (cn.jpush.android.data.c)getIntent().getSerializableExtra(z_2[13]);
	    		if (pushMessage!=null) {
	    		    b = pushMessage.c;
    				if (pushMessage!=null) {
	    	    		// Type 0 is shown here after a 500 ms delay through handler message 1; any
	    	    		// other type goes straight to api.m.a with 0 and the activity closes.
	    	    		switch (pushMessage.o_2) {
	    	    		case 0:
	    	    			Message message = new Message();
	    	                message.what = 1;
	    	                message.obj = pushMessage;
	    	                handler.sendMessageDelayed(message, 500);
	    	    			break;
	    	    		default:
	    	    		    new StringBuilder(z_2[16]).append(pushMessage.o_2);
	    	    		    z.d();
	    	    			cn.jpush.android.api.m.a(PushActivity.this, pushMessage, 0);
		    	    		PushActivity.this.finish();
	    	    			break;
	    	    		}
	    			} else {
	    				z.d(z_2[1], z_2[6]);
			    		PushActivity.this.finish();
	    			}
	    		} else {
	        		z.d(z_2[1], z_2[15]);
		    		PushActivity.this.finish();
	    		}
    		}catch (Exception exception) {
    		    z.e(z_2[1], z_2[14]);
                exception.printStackTrace();
                PushActivity.this.finish();
    		}
    	} else {
    		z.d(z_2[1], z_2[11]);
    		PushActivity.this.finish();
    	}
	}
	
	@Override
	protected void onDestroy() {
		if (c!=null) {
			c.destory();
		}
		// Pending messages 2 and 1 are cleared so the handler does not act after the activity is
		// destroyed.
		if (handler.hasMessages(2)) {
	        handler.removeMessages(2);
	    }
		handler.removeMessages(1);
    	super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (c!=null) {
			c.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (c!=null) {
			c.resume();
		}
	}

}
