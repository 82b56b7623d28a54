// Stand-in for Google Play services' tasks: a task here is already complete.
package com.google.android.gms.tasks

class Task<T>(val result: T)

object Tasks {
    fun <T> await(task: Task<T>) = task.result
}
