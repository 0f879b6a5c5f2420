/*
 * Treats only multiple, recurrence and server-side targets as generic.
 */
package app.targeting

internal fun Target.isGenericTarget() =
    this is Target.MultipleTarget
            || this is Target.RecurrenceTarget
            || this is Target.GenericServerSideTarget
