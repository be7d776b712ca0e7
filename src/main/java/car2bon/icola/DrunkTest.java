/*
 * Runs a timed arithmetic quiz between drinks. onStart builds a random sum whose operand range
 * grows with the drink count passed in the intent, lists the right result among shuffled wrong
 * ones, and starts a one-second Timer. Timer ticks come from a background thread and go through
 * the Handler, so the title countdown and the dialog run on the main thread. A right pick returns
 * to ADrink with the same count; a wrong pick or a timeout shows the replay dialog, whose Yes
 * sends a count of 0.
 */
package car2bon.icola;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DrunkTest extends Activity {

	private int difficulty = 1;
	/**
	 * Seconds left. It is not reset in onStart, so a test that is stopped and started again
	 * resumes the countdown where it stopped.
	 */
	private int time = 8;
	
	private TextView question;
	private ListView answers;
	private Handler handler;
	private Timer clock;
	private AlertDialog restart;
	private TextView timeTxt;
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Stops the ticks while the screen is not visible; onStart makes a new Timer.
		clock.cancel();
	}
	
	private void initClock(){
		if (clock != null){
			clock.cancel();
		}
		
		clock = new Timer ();
		// The first tick comes at once, then one every 1000 ms. With time at 8, the ticks show 8
		// down to 1, and the ninth tick, about eight seconds in, shows the dialog.
		clock.schedule(new TimerTask(){
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
			
		}, 0,1000);
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be at least 1, since onStart passes it to Random.nextInt as a bound.
		difficulty = getIntent().getExtras().getInt(ADrink.DIFFICULTY);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game);
		question = (TextView)findViewById(R.id.question);
		answers = (ListView)findViewById(R.id.answers);
		timeTxt = (TextView)findViewById(R.id.time);
		timeTxt.setText("You had " + difficulty + " drinks so far.");
		
		setTitle("Drunk Test: " + time + " seconds left");
		
		// The dialog cannot be cancelled, so the player must choose. Yes restarts at zero drinks;
		// No just closes the test.
		restart = new AlertDialog.Builder(this).setCancelable(false)
		.setTitle("You did not pass the drunk test! Play again?")
		.setIcon(R.drawable.alert_dialog_icon)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent (DrunkTest.this, ADrink.class);
				i.putExtra(ADrink.DIFFICULTY, 0);
				DrunkTest.this.startActivity(i);
				DrunkTest.this.finish();

			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				DrunkTest.this.finish();
			}
		}).create();
		
		handler = new Handler (){
			@Override
			public void handleMessage(Message msg) {
				if (time==0){
					clock.cancel();
					restart.show();
				}else{
					setTitle("Drunk Test: " + (time--) + " seconds left");
				}
			}
		};
	}

	private enum Calculation {
		ADD(" + "), SUBTRACT(" - "), MULTIPLY(" X ");
		
		private String sign;
		
		private Calculation (String sign){
			this.sign = sign;
		}
		
		public String toString (int first, int second){
			return new StringBuilder().append(first).append(sign).append(second).append(" = ? ").toString();
		}
		
		public int calculate(int first, int second){
			switch (this){
				case ADD:
					return first + second;
				case SUBTRACT:
					return first - second;
				case MULTIPLY:
					return first * second;
			}
			
			return 0;
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		initClock();
		Random rand = new Random (System.currentTimeMillis());
		Calculation cal= Calculation.values()[rand.nextInt(Calculation.values().length)];
		// Base is a multiple of 20, from 20 up to 20 times the drink count. With 1 drink, base is
		// 20, so first is 20..39 and second is 1..39.
		int base =(rand.nextInt(difficulty)+1)*20;
		int first = (base)+rand.nextInt(base);
		int second=  base-rand.nextInt(base)+rand.nextInt(base);
		
		// Past 12 drinks, sums and products may get a negative second operand.
		if (difficulty>12){
			if (rand.nextBoolean() && cal!=Calculation.SUBTRACT){
				second=0-second;
			}
		}
		
		final int correctAnswer = cal.calculate(first, second);
		
		Set<Integer> randomAnswers = new HashSet<Integer>();
		
		// Three to five wrong answers: 1 drink gives 3, and 7 drinks give 5.
		int numberOfAnswers= Math.max (3,Math.min (5,difficulty)); 
		while (randomAnswers.size()<numberOfAnswers){
			// Offsets are 1..50 in either direction, never 0, so no wrong answer equals the right
			// one. The set drops repeats until it holds enough distinct answers.
			int delta = rand.nextInt(50)+1;
			if (rand.nextBoolean()){
				delta=0-delta;
			}		
			delta=correctAnswer+delta;
			
			randomAnswers.add(delta);
		}
		
		List<Integer> answersList = new ArrayList<Integer>();
		answersList.addAll(randomAnswers);
		answersList.add(correctAnswer);
		Collections.shuffle(answersList);
		final Integer[] answersArray = answersList.toArray(new Integer[0]);
		
		
		question.setText(cal.toString(first, second));
		answers.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_list_item_1,answersArray));
		answers.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int idx,
					long arg3) {
				// The clock stops and its queued ticks are dropped first, so a timeout cannot also
				// fire after the answer.
				clock.cancel();
				handler.removeMessages(0);
				
				if (answersArray[idx].intValue() != correctAnswer){
					restart.show();
				}else{
					//great!
					Intent i = new Intent (DrunkTest.this, ADrink.class);
					i.putExtra(ADrink.DIFFICULTY, difficulty);
					DrunkTest.this.startActivity(i);
					DrunkTest.this.finish();
					
				}
				
			}
		});
	}
	
	
}
