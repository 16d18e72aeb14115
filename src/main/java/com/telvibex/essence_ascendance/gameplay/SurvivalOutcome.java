/*
 * Closed set of survival records, each carrying a shared Context of action id, actor, dimension
 * and committed tick. Compact constructors check fields at build time: requireNonNull rejects
 * nulls, text requires non-blank strings of at most 256 characters, and nonnegative requires
 * finite values of zero or more, both throwing IllegalArgumentException. Sealing lets consumers
 * switch over every kind exhaustively.
 */
package com.telvibex.essence_ascendance.gameplay;

import java.util.Objects;
import java.util.UUID;

/** A retained consequence of an already committed vital-state event. */
public sealed interface SurvivalOutcome permits SurvivalOutcome.SecondWind,SurvivalOutcome.SpiritReform,
        SurvivalOutcome.AutomaticMeal,SurvivalOutcome.MirroredEffect,
        SurvivalOutcome.CeilingDebt,SurvivalOutcome.Adaptation,SurvivalOutcome.Repair,
        SurvivalOutcome.Death {
    SurvivalOutcome.Context context();

    record Context(String actionId,UUID actor,String dimension,long committedTick){
        /**
         * The committed tick must be zero or more.
         */
        public Context{text(actionId);Objects.requireNonNull(actor);text(dimension);
            if(committedTick<0)throw new IllegalArgumentException("Negative survival tick");}
    }
    record SecondWind(SurvivalOutcome.Context context)implements SurvivalOutcome{
        public SecondWind{Objects.requireNonNull(context);}}
    /**
     * Only the context is checked; alive carries any value.
     */
    record SpiritReform(SurvivalOutcome.Context context,boolean alive)implements SurvivalOutcome{
        public SpiritReform{Objects.requireNonNull(context);}}
    record AutomaticMeal(SurvivalOutcome.Context context,String encounter,int completedMeals)
            implements SurvivalOutcome{
        public AutomaticMeal{Objects.requireNonNull(context);SurvivalOutcome.text(encounter);
            // Only the first or second meal checkpoint of an encounter is accepted.
            if(completedMeals<1||completedMeals>2)throw new IllegalArgumentException(
                    "Invalid encounter meal checkpoint");}}
    record MirroredEffect(SurvivalOutcome.Context context,UUID source,UUID target,boolean sourceWitch,
            boolean harmful,boolean applied) implements SurvivalOutcome{
        /**
         * Only nulls are checked; the boolean flags carry no constraint.
         */
        public MirroredEffect{Objects.requireNonNull(context);Objects.requireNonNull(source);
            Objects.requireNonNull(target);}}
    record CeilingDebt(SurvivalOutcome.Context context,double before,double after,boolean capacityReduced)
            implements SurvivalOutcome{
        /**
         * Both values must be finite and non-negative, but after is not required to be below
         * before.
         */
        public CeilingDebt{Objects.requireNonNull(context);SurvivalOutcome.nonnegative(before);
            SurvivalOutcome.nonnegative(after);}}
    record Adaptation(SurvivalOutcome.Context context,String damageType,double previous,
            double amount,double maximum) implements SurvivalOutcome{
        public Adaptation{Objects.requireNonNull(context);text(damageType);nonnegative(previous);
            nonnegative(amount);nonnegative(maximum);}}
    /**
     * amount is unchecked, while y may be any finite value, negative included.
     */
    record Repair(SurvivalOutcome.Context context,String food,int amount,double y)
            implements SurvivalOutcome{
        public Repair{Objects.requireNonNull(context);text(food);
            if(!Double.isFinite(y))throw new IllegalArgumentException("Invalid repair altitude");}}
    record Death(SurvivalOutcome.Context context)implements SurvivalOutcome{
        public Death{Objects.requireNonNull(context);}}

    /**
     * Shared identity check for action ids, dimensions, encounters, damage types and food names.
     */
    private static void text(String value){if(value==null||value.isBlank()||value.length()>256)
        throw new IllegalArgumentException("Invalid survival identity");}
    /**
     * NaN and infinities fail as well as negatives.
     */
    private static void nonnegative(double value){if(!Double.isFinite(value)||value<0)
        throw new IllegalArgumentException("Invalid survival amount");}
}
