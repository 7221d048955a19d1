package callback;

/**
 * Turns a Task into a result; when and how the task runs is up to the implementation.
 */
public interface Resolver {

  /** A unit of work that produces a result. */
  interface Task {
    Object execute();
  }

  Object resolve(Task task);
}
