/*
 * Tracks overall loading progress across an ordered queue of weighted steps taken from an enum,
 * and reports a percentage to an optional listener. setStep removes every step queued before the
 * given one and adds their weights to the finished total. setStepProgress records how far the
 * current step has come. Both then notify the listener, and each step change or complete call logs
 * how long the previous step took.
 */
package com.evacipated.cardcrawl.modthespire.ex;

import java.util.Iterator;
import java.util.LinkedList;

public class ProgressPublish {

    private Listener listener;

   private final LinkedList<Step> steps;
   private Step currentStep = null;
   /**
    * Sum of all step weights, the denominator of every percentage.
    */
   private final float total;
   /**
    * Weight of the steps finished so far.
    */
   private float progress;
   private float stepProgress = 0f;

   /**
    * Start time of the current step, reset by every printStepCost call.
    */
   private long stepTime = System.currentTimeMillis();

    public ProgressPublish(Class<? extends Enum<? extends Step>> enumClass){
       Enum<?>[] steps = enumClass.getEnumConstants();
       this.steps = new LinkedList<>();
       float total = 0;
       for (Enum<?> e : steps){
           // The cast succeeds only when the enum implements Step, as the constructor's type bound
           // requires.
           Step step = (Step)e;
           total += step.weight();
           this.steps.addLast(step);
       }
       this.total = total;
       this.progress = 0f;
   }

    public void setListener(Listener listener){
       this.listener = listener;
    }

    public void setStep(Step step){
       if (step == null){
           throw new NullPointerException("step is null");
       }
       // A step already passed has been removed from the queue, so going back to it is only logged
       // and otherwise ignored.
       if (!steps.contains(step)){
           System.err.println("No such step " + step);
           return;
       }
        printStepCost();

       this.currentStep = step;
       this.stepProgress = 0f;
        System.out.println("Set step " + step);
       // finish every queued step before the new one
       float tempProgress = 0;
       Iterator<Step> itr = steps.iterator();
       while (itr.hasNext()){
           Step next = itr.next();
           if (step.equals(next)){
               break;
           }
           if (next == null){
               System.err.println("No such step " + step + " in queue");
               return;
           }
           tempProgress += next.weight();
           itr.remove();
           System.out.println("Finish step " + next);
       }
       progress += tempProgress;
        if (listener != null){
            listener.onStep(step, getPercentage());
        }
   }

    private void printStepCost() {
       long curTime = System.currentTimeMillis();
       if (currentStep != null){
           System.out.println("Step " + currentStep + " cost " + (curTime - stepTime) + " ms");
       }
       stepTime = curTime;
   }

    public Step getStep(){
        return currentStep;
    }

    public float getStepProgress(){
        return stepProgress;
    }

    public void complete(){
        printStepCost();
    }

    /**
     * The value is treated as a fraction of the current step's weight, so 0.5 counts half of it,
     * and nothing clamps it. Calls made before the first setStep are ignored.
     */
    public void setStepProgress(float progress){
       if (currentStep == null){
           // no step
           return;
       }
       this.stepProgress = progress;
       if (listener != null){
           listener.onStep(currentStep, getPercentage());
       }
   }

    private int getPercentage(){
       // Once the finished weight reaches the total, the result is capped at 100.
       if (progress >= total){
           return 100;
       }
       float cur = currentStep != null ? currentStep.weight() * stepProgress : 0;
       cur += progress;
       // Example with LoaderStep, total 379: after setStep(LOAD_MODS_INFO) the finished weight is
       // 28 + 28 = 56, and a step progress of 0.5 adds 14, giving round(7000 / 379) = 18.
       return Math.round((cur * 100f) / total);
   }



    public interface Listener {
       void onStep(Step step, int progress);
   }

    public interface Step {
        float weight(); // the weight of the step
        String message(); // the message of this step to publish
    }

}
