// Stands in for Flutter's BinaryMessenger.TaskQueue.
package queue

/** Marks a queue that runs message handlers off the main thread; made by a messenger. */
interface TaskQueue
