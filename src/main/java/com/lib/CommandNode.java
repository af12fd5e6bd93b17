package com.lib;

import com.lib.Expression.ComparisonType;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommandNode extends Expression implements Serializable
{
  // FIELDS **********************************************************************************************************

  private static final long SERIAL_ID = -1598656075451646257L;

  /**
   * Child expressions in argument order. Entries may be null, and the copy constructor,
   * replaceChild and insertChild point each non-null entry's parent at this node.
   */
  private List children;
  private CalculatorCommand command;
  /**
   * Optional string sent with the command; null means none. equals, matchesComparison, writeState
   * and accept all take it into account.
   */
  private String tag;

  // PUBLIC METHODS **************************************************************************************************

  @Override
  public void setValidRecursive(boolean valid)
  {
    if (command == CalculatorCommand.I)
      return;

    super.setValidRecursive(valid);
  }

  /**
   * Removes the child at the index and shifts later children down. It then clears the removed
   * node's parent and calls markValidUpToRoot.
   */
  public void removeChild(int child)
  {
    // Fetched before removal so the detached node can still have its parent cleared.
    Expression n = (Expression)children.get(child);
    children.remove(child);

    if (n != null)
      n.setParent(null);

    markValidUpToRoot();
  }

  /**
   * The assertion limits this to function, operator and relation commands or TB. Standalone nodes
   * always allow appending; otherwise the first child decides. Brackets and placeholders refuse. A
   * number allows it only with a sign, a suffix, an empty string, or an lc-joined number just
   * before this node. Command children refuse when they take no arguments or are relations.
   */
  public boolean canAppendNext()
  {
    Assertions.check(command.getGroup() == CommandGroup.FUNCTION ||
      command.getGroup() == CommandGroup.OPERATOR ||
      command.getGroup() == CommandGroup.RELATION ||
      command == CalculatorCommand.TB);

    if (command == CalculatorCommand.TB)
      return false;

    if (command.getGroup() == CommandGroup.RELATION)
      return false;

    if (command == CalculatorCommand.dC)
      return false;

    // Always need at least one argument
    if (getChildCount() < 1)
      return false;

    if (isStandalone())
      return true;

    Expression child = getChild(0);

    if (child instanceof BracketNode)
      return false;

    if (child instanceof PlaceholderNode)
      return false;

    if (child instanceof EditableNumber)
    {
      DigitBuffer buffers = ((EditableNumber)child).getBuffers();

      if (buffers.isNegative())
        return true;

      if (buffers.hasSuffix())
        return true;

      if (buffers.containsEmptyString())
        return true;

      // Can append if the preceding element of the parent sequence is a number joined by the lc command
      if (getParent() != null && getParent() instanceof ExpressionSequence)
      {
        ExpressionSequence seq = (ExpressionSequence)getParent();
        // Example: in a parent sequence where this node is at index 1, the element at index 0 is
        // an EditableNumber and the command stored at index 0 is lc, the method returns true.
        if (seq.indexOfChild(this) > 0 &&
          seq.getChild(seq.indexOfChild(this) - 1) instanceof EditableNumber &&
          seq.getCommand(seq.indexOfChild(this) - 1) == CalculatorCommand.lc)
          return true;
      }

      return false;
    }

    if (child instanceof BracketNode)
    {
      BracketNode bracketChild = (BracketNode)child;

      if (bracketChild.getNegated() && bracketChild.getEnabled())
        return false;
    }

    if (child instanceof CommandNode)
    {
      CommandNode commandChild = (CommandNode)child;

      if (commandChild.getCommand().getMinArguments() == 0)
        return false;

      if (commandChild.getCommand().getGroup() == CommandGroup.RELATION)
        return false;
    }

    return true;
  }

  @Override
  public void markValidUpToRoot()
  {
    if (command == CalculatorCommand.I)
      return;

    super.markValidUpToRoot();
  }

  public void setTag(String x)
  {
    tag = x;
  }

  /**
   * Swaps a new child into an existing index and moves the parent link from the old child to the
   * new one. Null is allowed on either side.
   */
  public void replaceChild(int child, Expression n)
  {
    Expression oldChild = (Expression)children.get(child);

    if (oldChild != null)
      oldChild.setParent(null);

    children.set(child, n);
    if (n != null)
      n.setParent(this);

    markValidUpToRoot();
  }

  @Override
  public Expression copy(boolean includeArgument)
  {
    return new CommandNode(this, includeArgument);
  }

  /**
   * Deep-copies each child with its own copy method, keeping null slots as null and reparenting
   * the copies to this node. The command and tag are copied by reference.
   */
  public CommandNode(CommandNode source, boolean includeResults)
  {
    super(source, includeResults);

    command = source.command;
    children = new ArrayList();
    for (Iterator it = source.children.iterator(); it.hasNext(); )
    {
      Expression child = (Expression)it.next();
      Expression copy = (child != null) ? child.copy(includeResults) : null;
      children.add(copy);
      if (copy != null)
        copy.setParent(this);
    }
    tag = source.tag;
  }

  /**
   * A new node starts with the TB command, which isEmptyCommand reports as no command, and with no
   * children.
   */
  public CommandNode()
  {
    command = CalculatorCommand.TB;
    children = new ArrayList();
  }

  @Override
  public void setChild(int child, Expression n)
  {
    // The index must already exist; new positions are added through insertChild.
    Assertions.check(child < getChildCount(), Formatter.decode(""));
    replaceChild(child, n);
  }

  public void setCommand(CalculatorCommand command)
  {
    this.command = command;
    markValidUpToRoot();
  }

  @Override
  public String getTypeName()
  {
    return ElementFactory.FUNCTION_TYPE;
  }

  public CalculatorCommand getCommand()
  {
    return command;
  }

  /**
   * Adds the child at the index and shifts later children up. An index equal to the child count
   * appends.
   */
  public void insertChild(int index, Expression n)
  {
    children.add(index, n);
    if (n != null)
      n.setParent(this);
    markValidUpToRoot();
  }

  @Override
  public int getMaxIndex()
  {
    return 1;
  }

  @Override
  public Expression getChild(int child)
  {
    return getChildAt(child);
  }

  public String getTag()
  {
    return tag;
  }

  @Override
  public int getChildCount()
  {
    return children.size();
  }

  public Expression getChildAt(int child)
  {
    return (Expression)children.get(child);
  }

  // Evaluates the children with the prepared context, then applies the command to their results.
  @Override
  public void accept(CalculationTask context)
  {
    // Nothing is computed unless the valid flag is set. Every path below that computes clears the
    // flag again.
    if (!valid)
      return;

    CalculationTask childContext = prepareContext(context);

    List childrenCopy;
    CalculatorCommand commandCopy;
    String tagCopy;
    // Copies the mutable state under the shared lock, so the evaluation outside the lock works on
    // a stable list even if the tree is edited meanwhile. Each locked step first calls
    // CalculationTask.checkInterrupted.
    synchronized (CalculatorEngine.LOCK)
    {
      CalculationTask.checkInterrupted();
      childrenCopy = new ArrayList(children);
      commandCopy = command;
      tagCopy = tag;
    }

    CalculatorError childError = CalculatorError.NONE;
    boolean childInvalid = false;
    int argumentCount = childrenCopy.size();
    // A trailing placeholder on a variadic command is not passed on. For example, 3 children
    // ending in a placeholder evaluate with 2 arguments.
    if (commandCopy.isVariadic() && argumentCount > 0 && childrenCopy.get(argumentCount - 1) instanceof PlaceholderNode)
      argumentCount--;

    List argumentValues = new ArrayList();
    for (int c = 0; c < argumentCount; ++c)
    {
      Expression child = (Expression)childrenCopy.get(c);
      child.accept(childContext);

      synchronized (CalculatorEngine.LOCK)
      {
        CalculationTask.checkInterrupted();
        // A blank child in a fixed slot of lC or MC gives a null argument without failing the
        // node.
        if (isFixedSlot(commandCopy, c) && CommandFactory.isBlankNode(child))
        {
          argumentValues.add(null);
          continue;
        }

        // Any other child without a result fails the whole node, and only the first such child's
        // error is kept.
        childInvalid = childInvalid || child.getArgument() == null;
        if (child.getArgument() == null && childError == CalculatorError.NONE)
          childError = child.getError();
        argumentValues.add(child.getArgument());
      }
    }

    // The node ends with no argument and the child error.
    if (childInvalid)
    {
      argument = null;
      error = childError;
      valid = false;
      return;
    }

    Expression result = null;
    try
    {
      ExpressionSimplifier engine = context.getEngine();
      engine.updateMatchFlag(this);
      // Variadic commands receive every counted argument as one list. Other commands dispatch by
      // count from 0 to 4, passing the current angle mode when there is at least one argument. A
      // count above 4 matches no branch and stores a null result.
      if (commandCopy.isVariadic())
      {
        List typedChildren = new ArrayList();
        for (int index = 0; index < argumentCount; ++index)
          typedChildren.add((Expression)argumentValues.get(index));

        result = engine.evaluateList(commandCopy,
          tagCopy,
          typedChildren,
          CalculatorEngine.getInstance().getState().getAngleMode());
      } else
      {
        if (argumentCount == 0)
          result = engine.dispatch(commandCopy, tagCopy);
        else if (argumentCount == 1)
        {
          TrigonometricMode mode = CalculatorEngine.getInstance().getState().getAngleMode();
          result =
            engine.dispatchUnary(commandCopy,
              tagCopy,
              (Expression)argumentValues.get(0),
              mode);
        }
        else if (argumentCount == 2)
        {
          TrigonometricMode mode = CalculatorEngine.getInstance().getState().getAngleMode();
          result =
            engine.evaluateBinary(commandCopy,
              tagCopy,
              (Expression)argumentValues.get(0),
              (Expression)argumentValues.get(1),
              false, mode);
        }
        else if (argumentCount == 3)
        {
          TrigonometricMode mode = CalculatorEngine.getInstance().getState().getAngleMode();
          result =
            engine.evaluateTernary(commandCopy,
              tagCopy,
              (Expression)argumentValues.get(0),
              (Expression)argumentValues.get(1),
              (Expression)argumentValues.get(2),
              false, mode);
        }
        else if (argumentCount == 4)
        {
          TrigonometricMode mode = CalculatorEngine.getInstance().getState().getAngleMode();
          result =
            engine.evaluateQuaternary(commandCopy,
              tagCopy,
              (Expression)argumentValues.get(0),
              (Expression)argumentValues.get(1),
              (Expression)argumentValues.get(2),
              (Expression)argumentValues.get(3),
              false, mode);
        }
      }
    }
    catch (CalculatorException ex)
    {
      // Engine errors become this node's error, with no argument.
      synchronized (CalculatorEngine.LOCK)
      {
        CalculationTask.checkInterrupted();
        argument = null;
        error = ex.getError();
        valid = false;
      }
      return;
    }

    synchronized (CalculatorEngine.LOCK)
    {
      // On success the result and a cleared error are stored together under the lock.
      CalculationTask.checkInterrupted();
      argument = result;
      error = CalculatorError.NONE;
      valid = false;
    }
  }

  @Override
  public void invalidateTree()
  {
    // Remove trailing placeholders from variadic commands
    if (command != null && command.isVariadic())
    {
      // With an unbounded maximum, every placeholder from the minimum count up to the
      // second-to-last child is removed. Otherwise the backward scan stops at the first
      // non-placeholder. The last child is never checked. Example: minimum 1 and children [a, P,
      // P, P] scan index 2 and then 1, leaving [a, P].
      boolean removeAll = command.getMaxArguments() == Integer.MAX_VALUE;
      for (int c = children.size() - 2; c >= command.getMinArguments(); c--)
      {
        if (children.get(c) instanceof PlaceholderNode)
          removeChild(c);
        else if (!removeAll)
          break;
      }
    }

    // A blank slot 0 of DERIVATIVE or slot 3 of INTEGRAL is replaced with a node from
    // CommandFactory.makeVariable before the superclass pass.
    if (command == CalculatorCommand.DERIVATIVE && CommandFactory.isBlankNode(getChildAt(0)))
      replaceChild(0, CommandFactory.makeVariable(""));
    if (command == CalculatorCommand.INTEGRAL && CommandFactory.isBlankNode(getChildAt(3)))
      replaceChild(3, CommandFactory.makeVariable(""));

    super.invalidateTree();
  }

  /**
   * For MC and lC, returns a cloned task whose engine NumberComparator or ExpressionEvaluator2 has
   * configured. Other commands get the given context back as is.
   */
  public CalculationTask prepareContext(CalculationTask context)
  {
    CalculatorCommand command = getCommand();
    if (command == CalculatorCommand.MC)
    {
      context = context.clone();
      NumberComparator.configureEngine(context.getEngine());
    }
    else if (command == CalculatorCommand.lC)
    {
      context = context.clone();
      ExpressionEvaluator2.configureEngine(context.getEngine());
    }
    return context;
  }

  @Override
  public boolean isExhausted()
  {
    // True for relations and for the Ha, y, dC and e commands. Otherwise canAppendNext decides.
    return command.getGroup() == CommandGroup.RELATION ||
      command == CalculatorCommand.Ha ||
      command == CalculatorCommand.y ||
      command == CalculatorCommand.dC ||
      command == CalculatorCommand.e ||
      canAppendNext();
  }

  @Override
  public void writeState(ObjectOutputStream os) throws IOException
  {
    // Order: command name, child count, each child, a tag-present flag, the tag if present, then
    // the superclass state. readState reads in the same order.
    os.writeUTF(command.name());

    int children = getChildCount();
    os.writeInt(children);
    for (int c = 0; c < children; ++c)
      Expression.writeNode(getChildAt(c), os);

    os.writeBoolean(tag != null);
    if (tag != null)
      os.writeUTF(tag);

    super.writeState(os);
  }

  /**
   * Marks the argument positions that accept a blank child: 0 and 2 for lC, and 0, 1 and 3 for MC.
   * For example, MC position 2 is not fixed.
   */
  public static boolean isFixedSlot(CalculatorCommand command, int child)
  {
    if (command == CalculatorCommand.lC && (child == 0 || child == 2))
      return true;
    if (command == CalculatorCommand.MC && (child == 0 || child == 1 || child == 3))
      return true;

    return false;
  }

  @Override
  public boolean acceptsInput()
  {
    // An aA node refuses input only when it is child 3 of an MC node.
    if (command == CalculatorCommand.aA)
    {
      Expression parent = getParent();
      if (parent != null && CommandFactory.isCommandNode(parent))
      {
        if (((CommandNode)getParent()).getCommand() == CalculatorCommand.MC &&
          parent.indexOfChild(this) == 3)
          return false;
      }
    }
    return true;
  }

  @Override
  public void readState(ObjectInputStream is, Version context) throws IOException,
    ClassNotFoundException
  {
    command = CalculatorCommand.valueOf(is.readUTF());

    // Clear any existing children
    int children = getChildCount();
    // Index 0 is removed each time because every removal shifts the remaining children down.
    for (int c = 0; c < children; c++)
      removeChild(0);

    // The local count is reused for the stored number of children. Nodes from readNode are added
    // to the list directly and then reparented.
    children = is.readInt();
    for (int c = 0; c < children; ++c)
    {
      Expression child = Expression.readNode(is, context);
      this.children.add(c, child);
      child.setParent(this);
    }

    // Streams below version 34 hold no tag, so the current tag is kept.
    if (context.isAtLeast(34))
    {
      boolean hasTag = is.readBoolean();
      tag = (hasTag ? is.readUTF() : null);
    }

    super.readState(is, context);
  }

  @Override
  public boolean matchesComparison(Expression reference, ComparisonType options)
  {
    if (!(reference instanceof CommandNode))
      return false;

    CommandNode other = (CommandNode)reference;
    if (command != other.getCommand())
      return false;

    if ((tag == null) != (other.tag == null))
      return false;

    if (tag != null && !tag.equals(other.tag))
      return false;

    int children = getChildCount();
    if (children != reference.getChildCount())
      return false;

    for (int c = 0; c < children; ++c)
    {
      Expression leftChild = getChildAt(c);
      Expression rightChild = other.getChildAt(c);
      if (!leftChild.matchesComparison(rightChild, options))
        return false;
    }

    return true;
  }

  @Override
  public String toString()
  {
    // Appends to the debug prefix either the variable type marker and the tag (for aA) or the
    // function type marker, the command name and each child after ';'. Closes with ')'.
    String result = toDebugString();

    if (command == CalculatorCommand.aA)
    {
      result += ElementFactory.VARIABLE_TYPE + "";
      result += tag;
    } else
    {
      result += ElementFactory.FUNCTION_TYPE + "";
      result += getCommand().name();
      for (int c = 0; c < getChildCount(); ++c)
        result += ';' + getChild(c).toString();
    }
    result += ')';

    return result;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    CommandNode that = (CommandNode)o;

    if (command != that.command)
      return false;
    if (children != null ? !children.equals(that.children) : that.children != null)
      return false;
    if (tag != null)
      return tag.equals(that.tag);
    else
      return that.tag == null;
  }

  // TB stands for no command (see CalculatorEntry.clear).
  public boolean isEmptyCommand()
  {
    return command == CalculatorCommand.TB;
  }
}
