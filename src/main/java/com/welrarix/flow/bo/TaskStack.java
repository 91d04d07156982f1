package com.welrarix.flow.bo;

import java.util.Stack;

/**
 * The last-in first-out stack of ProcessBO's depth-first walks over the task graph.
 */
public class TaskStack<T> extends Stack<T> {
}
