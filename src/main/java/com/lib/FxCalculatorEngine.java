/*
 * Edits a calculator expression one keystroke at a time by rewriting a tree of ExpressionSequence,
 * CommandNode, BracketNode, EditableNumber and PlaceholderNode nodes around a cursor node held by
 * the state's editor entry. Most input handlers first call beginAction, then prepareInput to place
 * the cursor on the side of an lc boundary where the command applies, then restructure the tree,
 * and end with refresh, which points the CalculationTask at the editor entry and starts it.
 * Helpers such as relinkNode, insertNode, splitSequence, flattenSequence, collapseNode and
 * mergeAtIndex keep a sequence's commands between its nodes and carry the cursor along with the
 * nodes they move or replace. Commands arrive through onCommandPending, which filters them with
 * isCommandAllowed and dispatches by command group, and through onCommand, which dispatches
 * memory-mode keys by ordinal.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.math.ExpressionEngine$ReduceMode;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.FractionEditState;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.utils.TrigonometricMode;

import java.math.BigDecimal;

/**
 * Every access to the inherited state field casts it to CalculationState, so createState must keep
 * returning that type.
 */
public class FxCalculatorEngine extends CalculatorEngine {

	/** Background task that works on the current edit state. */
	private CalculationTask editor;

	/**
	 * Replaces a node in the expression tree with another one. If the old node
	 * held the cursor, the cursor moves to the replacement.
	 */
	private void relinkNode(Expression oldNode, Expression newNode) {
		// The cursor flag is read before anything changes, because resetAll is then run on the
		// editor's whole expression, and setCurrent reattaches the cursor to newNode only once it
		// sits in the tree.
		boolean active = oldNode.isActive();
		if(active) {
			((CalculationState)state).getEditor().getExpression().resetAll();
		}
		Expression parent = oldNode.getParent();
		// When oldNode is the last argument of a command that can still take more arguments, a
		// fresh PlaceholderNode is appended at index getChildCount(), so the command keeps an
		// empty slot after the swap. The cast requires isLastInCommand to be true only for
		// children of a CommandNode.
		if(oldNode.isLastInCommand()) {
			CommandNode command = (CommandNode)parent;
			if(command.getChildCount() < command.getCommand().getMaxArgCount()) {
				command.insertChild(parent.getChildCount(), new PlaceholderNode());
			}
		}
		// With a parent, newNode takes oldNode's slot at the same child index and oldNode is
		// detached; a node without a parent is treated as the root, so newNode becomes the
		// editor's expression.
		if(parent != null) {
			parent.setChild(parent.indexOfChild(oldNode), newNode);
			newNode.setParent(parent);
			oldNode.setParent(null);
		}
		else {
			newNode.setParent(null);
			((CalculationState)state).getEditor().setExpression(newNode);
		}
		if(active) {
			setCurrent(newNode);
		}
	}

	public FxCalculatorEngine() {
		// The task shares the inherited engine and is pointed at the editor entry of the state
		// built by createState; setReuseState(true) is passed on before the task is ever started.
		editor = new CalculationTask();
		editor.setEngine(engine);
		editor.setStateFrom(((CalculationState)state).getEditor());
		editor.setReuseState(true);
		// Since isInputEmpty returns false here, the task starts disabled, and beginAction then
		// stops it at the start of each action.
		editor.setEnabled(isInputEmpty());
	}
	
	/**
	 * Returns the text of the current expression, or null if the
	 * expression is not fully known.
	 */	
	@Override
	public String getSavedText() {
		Expression expression = ((CalculationState)state).getEditor().getExpression();

		// A null return means CommandFactory.isFullyKnown rejected the expression; callers must
		// treat null as nothing to save.
		if(!CommandFactory.isFullyKnown(expression)) {
			return null;
		}

		// Formatting runs on the result of copy(false), and invalidateTree is called on that
		// result, so saving does not invalidate the editor's own expression.
		expression = expression.copy(false);
		expression.invalidateTree();
		return functions.format(expression);
	}
	
	@Override
	public void refreshDisplay(
			boolean clear, boolean register, boolean undecorate, boolean undecorate2) {
		// Runs under LOCK: beginAction stops a disabled task before the base class redraws, and
		// commitEditor restarts the task on the editor entry once the redraw and the flag change
		// are done.
		synchronized(LOCK) {
			beginAction();
			super.refreshDisplay(clear, register, undecorate, undecorate2);
			// A clearing refresh also sets the editor entry's expression flag before the task is
			// restarted.
			if(clear) {
				((CalculationState)getState()).getEditor().setExpressionFlag(true);
			}
			commitEditor();
		}
	}

	@Override
	public CalculatorState2 createState() {
		// The casts to CalculationState throughout the class rely on this factory.
		return new CalculationState();
	}
	
	@Override
	public ExpressionEngine$ReduceMode getReduceMode(NumberDisplayMode displayMode) {
		// EXACT and MIXED_FRACTION map to EXACT reduction; every other mode, including null, maps
		// to DECIMAL, so DECIMAL or POLAR both give DECIMAL.
		if(displayMode == NumberDisplayMode.EXACT || displayMode == NumberDisplayMode.MIXED_FRACTION) {
			return ExpressionEngine$ReduceMode.EXACT;
		}
		else {
			return ExpressionEngine$ReduceMode.DECIMAL;
		}
	}
	
	@Override
	public boolean loadState() {
		synchronized(LOCK) {
			// Runs under LOCK so the task is not restarted while the base class replaces the saved
			// state.
			boolean loaded = super.loadState();
			if(loaded) {
				// The task is re-pointed only after a successful load, so it works on the loaded
				// editor entry rather than the previous one; a failed load leaves it as it was.
				editor.setStateFrom(((CalculationState)state).getEditor());
			}
			return loaded;
		}
	}
	
	/**
	 * All cursor moves in this class go through attachTo on the editor entry, and currentNode
	 * reads the cursor back with getFirstNode; callers usually follow with selectFirst, selectLast
	 * or setIndex to place the cursor inside the node.
	 */
	public void setCurrent(Expression node) {
		((CalculationState)state).getEditor().attachTo(node);
	}
	
	@Override
	public CalculatorMode getCalculatorMode() {
		return CalculatorMode.FX;
	}
	
	@Override
	public ExpressionEngine$ReduceMode getReduceModeFor(NumberDisplayMode mode) {
		// Uses the same mapping as getReduceMode, with null also falling through to DECIMAL.
		if(mode == NumberDisplayMode.EXACT || mode == NumberDisplayMode.MIXED_FRACTION) {
			return ExpressionEngine$ReduceMode.EXACT;
		}
		else {
			return ExpressionEngine$ReduceMode.DECIMAL;
		}
	}
	
	@Override
	public void beginAction() {
		// Called at the start of most handlers; a disabled task is stopped, while an enabled one
		// is left running.
		if(!editor.isEnabled()) {
			editor.stop();
		}
	}
	
	public CalculationTask getEditor() {
		return editor;
	}
	
	public Expression currentNode() {
		// Returns null while nothing holds the cursor; prepareInput attaches the cursor to the end
		// of the expression in that case, which is why handlers call it before dereferencing
		// currentNode.
		return ((CalculationState)state).getEditor().getFirstNode();
	}

	/**
	 * Splits or unpacks the MIXED_FRACTION command node that holds the cursor, asserting that
	 * parent. In its first argument, the digits before the cursor move into a new entry placed in
	 * front of the command; otherwise the command node is replaced by its first child, a KA
	 * command and a new Ha node holding the other two children.
	 */
	private void insertOperator(CalculatorCommand command) {

		Expression node = currentNode();
		int index = node.getIndex();
		CommandNode parent = (CommandNode)node.getParent();
		Assertions.require(parent.getCommand() == CalculatorCommand.MIXED_FRACTION);

		// First-argument branch: the cursor must sit past the start (index > 0) of a number or
		// placeholder directly under the command.
		if(isFirstInArg()) {
			boolean isNumber = node instanceof EditableNumber;
			Assertions.require(
				(isNumber || 
				 node instanceof PlaceholderNode) && 
				index > 0);
			Assertions.require(node.getParent() != null && node.getParent() instanceof CommandNode);
		
			Expression copy;
			if(isNumber) {
				EditableNumber ne = (EditableNumber)node;
				DigitBuffer buffers = ne.copyUpToCursor();
				
				// Create a new editable number holding the part before the cursor
				copy = new EditableNumber(
					buffers.getBase());
				((EditableNumber)copy).setBuffers(buffers);
				
				// With the cursor at the end of the number nothing remains after it, so the number
				// is replaced by a placeholder; otherwise it keeps only the part from the cursor
				// on. Example: with three digits and the cursor after the first, the new entry
				// gets one digit and the old one keeps two.
				if(index == ne.getMaxIndex()) {
					relinkNode(ne, new PlaceholderNode());
				}
				else {
					DigitBuffer remaining = ne.copyFromCursor();
					ne.setBuffers(remaining);
				}
			}
			else {					
				copy = new PlaceholderNode();
			}
			
			ExpressionSequence sequence;
			int operandIndex = 0;
			
			// If the command already lives in a sequence, the copy goes in at the command's index,
			// pushing it right; otherwise the command is first wrapped in a new one-node sequence.
			// Example: in [A, F] with F at index 1, the copy goes in at 1, giving [A, copy, F],
			// and the new command at index 1 sits between copy and F.
			if(parent.getParent() != null && parent.getParent() instanceof ExpressionSequence) {
				sequence = (ExpressionSequence)parent.getParent();
				operandIndex = sequence.indexOfChild(parent);
			}
			else {
				sequence = new ExpressionSequence();
				relinkNode(parent, sequence);
				sequence.insertNode(0, parent);
			}
			sequence.insertNode(operandIndex, copy);
			// A null command falls back to za, as in splitFraction.
			sequence.insertCommand(operandIndex, command == null ? CalculatorCommand.za : command);
			
			setCurrent(copy);
			copy.selectLast();
			return;
		}
	
		// Second branch: the command node is removed from its sequence, or swapped for a new empty
		// sequence when it has none, and offset marks where its replacement parts go.
		ExpressionSequence sequence;
		int offset;

		if(parent.getParent() != null && parent.getParent() instanceof ExpressionSequence) {
			sequence = (ExpressionSequence)parent.getParent();
			offset = sequence.indexOfChild(parent);
			sequence.removeNode(offset);
		}
		else {
			sequence = new ExpressionSequence();
			relinkNode(parent, sequence);
			offset = 0;
		}
		
		// The three children are read from the old command node after it has left the tree; child1
		// goes straight into the sequence, and children 2 and 3 become the two arguments of the
		// new Ha node, joined to child1 by KA.
		Expression child1 = parent.getChildAt(0);
		Expression child2 = parent.getChildAt(1);
		Expression child3 = parent.getChildAt(2);
		CommandNode operand = new CommandNode();
		operand.setCommand(CalculatorCommand.Ha);
		operand.insertChild(0, child2);
		operand.insertChild(1, child3);
		
		sequence.insertNode(offset, child1);
		sequence.insertCommand(offset, CalculatorCommand.KA);
		sequence.insertNode(offset+1, operand);

		// Restore the cursor position
		setCurrent(node);
		node.setIndex(index);
	}

	/**
	 * Splices the children of a nested sequence into its parent sequence.
	 * 
	 * @param sequence
	 *   The sequence to be flattened.
	 */
	private void flattenSequence(ExpressionSequence sequence) {

		Assertions.require(
			sequence.getParent() != null);
		Assertions.require(
			sequence.getParent() instanceof ExpressionSequence);

		// Flattening removes the cursor node from the tree, so save it
		Expression selected = null;
		// The cursor is saved only when it lies inside the nested sequence, since moving its nodes
		// out would otherwise lose it; index stays -1 when nothing was saved.
		int index = -1;
		if(sequence.isActive()) {
			selected = currentNode();
			index = selected.getIndex();
		}

		ExpressionSequence parent = (ExpressionSequence)sequence.getParent();
		int position = parent.indexOfChild(sequence);
		parent.removeNode(position);
		
		int count = sequence.getChildCount();
		// Node 0 is taken on every pass because each removal shifts the rest down; the kk-th node
		// lands at position+kk, and the command read by kk from the nested sequence goes in at
		// position+kk, after that node. Example: a nested [a, c, b] at position 2 puts a at 2,
		// command c at 2 and b at 3.
		for(int kk = 0; kk < count; ++kk) {
			Expression node = sequence.getNode(0);
			sequence.removeNode(0);
			parent.insertNode(position+kk, node);
			if(kk < count-1) {
				CalculatorCommand command = sequence.getCommand(kk);
				// For the first command only, an lc joining a spliced EditableNumber is turned
				// into za when the parent element just before the spliced block is also an
				// EditableNumber.
				if(command == CalculatorCommand.lc && kk == 0 && 
					node instanceof EditableNumber && position > 0 && 
					parent.getChild(position-1) instanceof EditableNumber) {
					command = CalculatorCommand.za;
				}
				parent.insertCommand(position+kk, command);
			}
		}
		// The cursor returns to the saved node at its saved offset now that the node has its new
		// parent.
		if(selected != null) {
			setCurrent(selected);
			selected.setIndex(index);
		}
	}

	/**
	 * Inserts a node at the current cursor position, adding an operator
	 * between it and its neighbour as needed.
	 * 
	 * @param node
	 *   The node to be inserted.
	 */
	private void insertNode(Expression node) {

		// The new subtree is marked as not valid before it enters the tree.
		node.setValidRecursive(false);
		
		Expression current = currentNode();
		// Outside an argument of a y command, a placeholder cursor is simply swapped for the node,
		// and no operator is added.
		if(!isInFunctionArg() && (current instanceof PlaceholderNode)) {
			relinkNode(current, node);
			return;
		}
		
		// Splits a number around the cursor with za when the cursor is strictly inside it, so the
		// insertion below always happens at a node boundary; current is read again because the
		// split moves the cursor to the left half.
		setCommandEnabled(CalculatorCommand.za, false);
		
		ExpressionSequence parentNode;
		int operandIndex;
		current = currentNode();
		int index = current.getIndex();
		// The cursor node is wrapped in a one-node sequence when it is not already in one, so an
		// operator can be placed next to it.
		if(current.getParent() != null && current.getParent() instanceof ExpressionSequence) {
			parentNode = (ExpressionSequence)current.getParent();
			operandIndex = parentNode.indexOfChild(current);
		}
		else {
			parentNode = new ExpressionSequence();
			relinkNode(current, parentNode);
			parentNode.insertNode(0, current);
			operandIndex = 0;
		}
		
		// Either insert before the current node, or after it
		if(index == 0) {
			parentNode.insertNode(operandIndex, node);

			CalculatorCommand command;
			if(!(current instanceof EditableNumber)) {
				if(node instanceof EditableNumber && current instanceof CommandNode) {					
					CommandNode command2 = (CommandNode)current;
					if(command2.getCommand() == CalculatorCommand.Ha || command2.getCommand() == CalculatorCommand.y) { 
						command = CalculatorCommand.za;
					}
					else {
						command = CalculatorCommand.lc;
					}
				}
				else {
					command = CalculatorCommand.lc;
				}
			}
			else {
				command = CalculatorCommand.za;		
			}
			parentNode.insertCommand(operandIndex, command);
		}
		else {
			CalculatorCommand command;				
			// Otherwise the node goes after the cursor node. za is chosen when the new node is a
			// number, when an Ha or y command follows a number node, or when a VARIABLE command
			// follows an INTEGRAL command; lc otherwise.
			if(!(node instanceof EditableNumber)) {
				if(CommandFactory.isNumberNode(current) && CommandFactory.isCommandNode(node) && 
					(((CommandNode)node).getCommand() == CalculatorCommand.Ha || 
					 ((CommandNode)node).getCommand() == CalculatorCommand.y)) {
					command = CalculatorCommand.za;
				}
				else if(CommandFactory.isCommandNode(current) && ((CommandNode)current).getCommand() == CalculatorCommand.INTEGRAL && 
					CommandFactory.isCommandNode(node) && ((CommandNode)node).getCommand() == CalculatorCommand.VARIABLE) {
					command = CalculatorCommand.za;
				}
				else {
					command = CalculatorCommand.lc;
				}
			}
			else {
				command = CalculatorCommand.za;		
			}	
			parentNode.insertCommand(operandIndex, command);
			parentNode.insertNode(operandIndex+1, node);
		}
		
		// The cursor ends at the start of the inserted node.
		setCurrent(node);
		node.selectFirst();
	}
	
	/**
	 * Removes trailing empty placeholders and single-child or nested
	 * sequences along the path from the given node to the root.
	 * 
	 * @param node
	 *   The node to start from.
	 */
	private void collapseNode(Expression node) {
		
		// Save the current cursor state
		Expression current = currentNode();
		// The cursor node and offset are saved up front and restored after the walk, since
		// unwrapping and flattening change parents on the way.
		int index = current.getIndex();
				
		do {
			Expression operation;
			int count = node.getChildCount();
			if(node instanceof ExpressionSequence) {

				// Delete an empty placeholder at the end, if needed
				if(count > 1) {
					// A trailing placeholder is dropped together with the command before it, but
					// only when that command is lc; after count -= 2, count holds that command's
					// index. Example: with five nodes the placeholder is node 4 and command 3 is
					// checked.
					int last = count-1;
					if(node.getChild(last) instanceof PlaceholderNode) {
						ExpressionSequence sequence = (ExpressionSequence)node;
						count -= 2;
						if(sequence.getCommand(count) == CalculatorCommand.lc) {
							// When the cursor was on the dropped placeholder, it moves to the end
							// of the node before it.
							if(current == sequence.getNode(last)) {
								current = sequence.getNode(count);
								index = sequence.getNode(count).getMaxIndex();										
							}
							sequence.removeNode(last);
							sequence.removeAt(count);
						}
					}
				}
	
				// A sequence left with one node is replaced by that node; the assertion requires
				// that no command remains.
				if(node.getChildCount() == 1) {
					ExpressionSequence sequence = (ExpressionSequence)node;
					Assertions.require(sequence.commandCount() == 0);
					operation = node.getChild(0);
					sequence.removeNode(0);
					relinkNode(node, operation);
				}			
				else if(node.getParent() != null && node.getParent() instanceof ExpressionSequence) {	
					ExpressionSequence sequence = (ExpressionSequence)node;
					Expression parent = sequence.getParent();
					flattenSequence(sequence);
					operation = parent.getChild(0);
				}
				else {
					operation = node;
				}
			}
			else {
				operation = node;
			}
			
			// Move to the parent
			node = operation.getParent();
		} while(node != null);
		
		// The loop climbs one level per pass until it passes the root; the saved or redirected
		// cursor is then put back.
		setCurrent(current);
		current.setIndex(index);
	}
	
	/**
	 * Separate the current numeric entry into two halves, located
	 * on either side of a newly inserted command.
	 * 
	 * @param command
	 *   The command to be inserted.
	 */
	private void splitFraction(CalculatorCommand command) {
		// The cursor must be strictly inside a number, so that index > 0 and index < getMaxIndex()
		// both hold.
		Expression current = currentNode();
		int index = current.getIndex();
		Assertions.require(
			current instanceof EditableNumber && index > 0 && index < current.getMaxIndex());

		// The old number is replaced by two fresh numbers built from the digit buffers before and
		// from the cursor, each keeping its buffer's base. Example: four digits with the cursor at
		// 1 give a left entry of one digit and a right entry of three.
		EditableNumber parent = (EditableNumber)current;
		DigitBuffer buffers = parent.copyUpToCursor();
		
		EditableNumber original = new EditableNumber(buffers.getBase());
		original.setBuffers(buffers);
		DigitBuffer remaining = parent.copyFromCursor();
		EditableNumber updated = new EditableNumber(remaining.getBase());
		updated.setBuffers(remaining);
	
		// Insert the new nodes, and remove the old one
		ExpressionSequence sequence;
		int offset = 0;
		// In an existing sequence the old number is removed and the parts go in at its index;
		// otherwise the number is swapped for a new empty sequence and the parts start at 0.
		if(parent.getParent() != null && parent.getParent() instanceof ExpressionSequence) {
			sequence = (ExpressionSequence)parent.getParent();
			offset = sequence.indexOfChild(parent);
			sequence.removeNode(offset);
		}
		else {
			sequence = new ExpressionSequence();
			relinkNode(parent, sequence);
		}
		// The layout afterwards is left half, command (za when null), right half; the cursor goes
		// to the end of the left half, so further input continues there.
		sequence.insertNode(offset, original);
		sequence.insertCommand(offset, command == null ? CalculatorCommand.za : command);
		sequence.insertNode(offset+1, updated);
		
		setCurrent(original);
		original.selectLast();
	}
	
	/**
	 * Replaces the given node with a new empty EditableNumber in the current base; relinkNode
	 * moves the cursor to it when the old node held it, which ensureEditable and onSelect rely on
	 * to keep editing in place.
	 */
	private EditableNumber wrapInFraction(Expression expression) {
		EditableNumber number = new EditableNumber(getBase());
		relinkNode(expression, number);
		return number;
	}
	
	/**
	 * Prepares the expression for input of the given command.
	 */
	private void prepareInput(boolean allowReplace, CalculatorCommand command) {
		
		CalculatorEntry edit = ((CalculationState)state).getEditor();
		// Unless the editor's command is TB, the state first stores its result in the current
		// base, and with allowReplace set a present last result is passed to evaluateExpression.
		if(edit.getCommand() != CalculatorCommand.TB) {
			Expression lastValue = getCurrentExpression();
			((CalculationState)state).storeResult(getBase());
			if(allowReplace && lastValue != null) {
				evaluateExpression(lastValue, false, true);
			}
		}

		// If there is no current node, select the end of the expression
		if(currentNode() == null) {
			Expression node = edit.getExpression();
			setCurrent(node);
			node.selectLast();
			LifecycleLogger.appendText(CalculatorItem.xorDecode(""));
		}

		// reduced means the cursor is at the end of a node followed by lc; parenthesized means it
		// is at the start of a node preceded by lc. Both tests only succeed under an
		// ExpressionSequence parent, which the cast below relies on.
		boolean reduced = isAtEndOfSequence();
		boolean parenthesized = isAfterOpenParen();	
		if(reduced || parenthesized) {
			// arg1 is the node on the left of the lc boundary: the cursor node itself when the
			// cursor is at its end, else its left neighbour.
			Expression arg1 = currentNode();
			Expression operator = (ExpressionSequence)arg1.getParent();
			if(!reduced) {
				arg1 = operator.getChild(operator.indexOfChild(arg1)-1);
			}
			
			boolean reducing = false;
			// reducing picks which side of the boundary the command belongs to: group B only when
			// arg1 is a number or placeholder, every POSTFIX command, and in group G only
			// BACKSPACE and CLOSE_PAREN.
			switch(command.getGroup()) {
			case B:
				if(arg1 instanceof EditableNumber || 
					 arg1 instanceof PlaceholderNode) {
					reducing = true;
				}
				break;
			case POSTFIX:
				reducing = true;
				break;
			case G:
				switch(command) {
				case BACKSPACE:
				case CLOSE_PAREN:
					reducing = true;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

			// A reducing command at the start of the right node steps the cursor left onto the
			// left node; a non-reducing one at the end of the left node steps it right. Example: a
			// B command with the cursor at the start of the node after lc and a number before it
			// moves the cursor back into that number.
			if(reducing && parenthesized) {
				finishEntry();
			}
			else if(!reducing && reduced) {
				removeEmptyNode();
			}
		}

		// At the very start of a y command's first argument, commands outside group B, or not
		// allowed in an argument, move the cursor one step left.
		if(isInFunctionArg() && isAtStartOfArg() && 
			(!command.allowedInArgument() || command.getGroup() != CommandGroup.B)) {
			finishEntry();
		}

		// Move the cursor into the exponent slot of a power
		if(command == CalculatorCommand.q && 
			isInPowerExponent()) {
			// For q, when the cursor is at offset 1 of an MC command node, it moves into child 3
			// at offset 1.
			Expression sequence = currentNode();
			setCurrent(sequence.getChild(3));
			sequence.getChild(3).setIndex(1);
		}
		
		// For TB or FUNCTION commands with the cursor in a binary slot (child 0 of lC or child 3
		// of MC), a cursor node that is not a fraction is replaced by a placeholder.
		if((command == CalculatorCommand.TB || 
			command.getGroup() == CommandGroup.FUNCTION) && isInBinaryOp()) {
			Expression child = currentNode();					
			if(!CommandFactory.isFraction(child)) {
				relinkNode(child, new PlaceholderNode());
			}
		}
	}
	
	@Override
	public TextTableB getMemoryRecord() {
		// The record pairs getLastValue, the argument of the editor's expression, as primary with
		// getCurrentExpression, the state's last result, as secondary, plus the engine's reduce
		// mode and complexity and the current display and FSE modes.
		TextTableB settings = new TextTableB();
		settings.primaryExpression = getLastValue();
		settings.reduceMode = engine.getReduceMode();
		settings.resultComplexity = engine.getComplexity();
		settings.secondaryExpression = getCurrentExpression();
		settings.displayMode = getDisplayMode();
		settings.fseMode = getFseMode();
		return settings;
	}
	
	/**
	 * Return the value of the current entry, if there is one.
	 */
	@Override
	public Expression getCurrentValue() {
		// Outside TB the whole expression's argument is returned. With TB, a number inside a y
		// command yields the y node's argument, a number elsewhere its own argument, a y node its
		// own argument, and any other cursor, or none, null.
		if(((CalculationState)state).getEditor().getCommand() != CalculatorCommand.TB) {
			return ((CalculationState)state).getEditor().getExpression().getArgument();
		}
		else {
			Expression current = currentNode();
			if(current != null && current instanceof EditableNumber) {
				Expression parent = current.getParent();
				if(parent != null && parent instanceof CommandNode && ((CommandNode)parent).getCommand() == CalculatorCommand.y) {
					return parent.getArgument();
				}
				return current.getArgument();
			}
			else if(current != null && current instanceof CommandNode && ((CommandNode)current).getCommand() == CalculatorCommand.y) {
				return current.getArgument();
			}
			return null;
		}
	}
	
	public void refresh() {
		commitEditor();
	}

	public void commitEditor() {
		// Order matters: beginAction stops a disabled task before the task is pointed at the
		// editor entry again and started, so each refresh starts from the current entry; refresh
		// only delegates here.
		beginAction();
		CalculationTask editor = getEditor();
		editor.setStateFrom(((CalculationState)state).getEditor());
		editor.start();
	}
	
	@Override
	public Expression getCurrentExpression() {
		return ((CalculationState)state).getLastResult();
	}
	
	@Override
	public Expression getLastValue() {
		return ((CalculationState)state).getEditor().getExpression().getArgument();
	}
	
	@Override
	public void onResume() {
		synchronized(LOCK) {
			beginAction();
			// Under LOCK and only when no error is set: the editor's argument is recorded with the
			// current base, display and FSE modes; a CalculatorException from recording is shown
			// rather than thrown, and a null argument records nulls.
			if(!((CalculationState)state).hasError()) {
				Expression result = ((CalculationState)state).getEditor().getExpression().getArgument();
				if(result != null) {
					try {
						((CalculationState)state).recordResult(result, getBase(), getDisplayMode(), getFseMode());
					}
					catch(CalculatorException e) {
						showError(e.getError());
					}
				}
				else {		
					((CalculationState)state).recordResult(null, null, null);
				}
			}
		}
	}

	/**
	 * Returns true when the cursor is at the start of an item that is
	 * preceded by an lc command in its sequence.
	 * 
	 * @return
	 *   The test result.
	 */
	private boolean isAfterOpenParen() {
		// Needs a cursor, since currentNode is dereferenced without a check.
		Expression node = currentNode();
		Expression parent = node.getParent();
		if(parent != null && parent instanceof ExpressionSequence) {
			ExpressionSequence sequence = (ExpressionSequence)parent;
			int index = sequence.indexOfChild(node);
			// The index > 0 guard keeps getCommand(index-1) in range; example: for the node at
			// sequence index 2 with the cursor at offset 0, command 1 is tested.
			if(index > 0 && sequence.getCommand(index-1) == CalculatorCommand.lc) {
				if(node.getIndex() == 0) {	
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when the cursor is at the end of an item that is
	 * followed by an lc command in its sequence.
	 * 
	 * @return
	 *   The test result.
	 */
	private boolean isAtEndOfSequence() {
		// Needs a cursor too; the node must not be the last of its sequence, so that
		// getCommand(index) exists, and the cursor offset must equal getMaxIndex().
		Expression node = currentNode();
		Expression parent = node.getParent();
		if(CommandFactory.isSequenceNode(parent)) {
			ExpressionSequence sequence = (ExpressionSequence)parent;
			int index = sequence.indexOfChild(node);
			if(index < sequence.getChildCount()-1) {
				if(sequence.getCommand(index) == CalculatorCommand.lc) {
					if(node.getIndex() == node.getMaxIndex()) {	
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Inserts the given value into the current expression. A numeric value
	 * can replace the current number entry when combining is allowed.
	 * 
	 * @param value
	 *   The value to be inserted.
	 */
	@Override
	public void showResult(Expression value, NumberDisplayMode displayMode,
		NumberFSEMode fseMode, boolean allowCombine, boolean clearState) {
		
		// Runs under LOCK; value must not be null, because its toString() is called first and a
		// NullPointerException is not caught by the CalculatorException handler.
		synchronized(LOCK) {
	
			try {
				LifecycleLogger.appendText(Assertions.decodeString("")+value.toString());
				beginAction();
				
				// Null modes fall back to the state's display mode and the current FSE mode.
				if(displayMode == null) {
					displayMode = ((CalculationState)state).getDisplayMode();
				}
				if(fseMode == null) {
					fseMode = getFseMode();
				}
	
				// With allowReplace false, prepareInput never calls evaluateExpression here.
				prepareInput(false, CalculatorCommand.TB);
	
				// The processor uses the given modes with setUseFraction(false), and
				// evaluateWithoutSimplify is run on value in each branch below.
				ExpressionProcessor processor = 
					new ExpressionProcessor(this);
				processor.setDisplayMode(displayMode);
				processor.setFseMode(fseMode);
				processor.setUseFraction(false);
	
				Expression arg = currentNode();
				// Combining replaces the entry under the cursor instead of inserting a new one; it
				// needs a number value and a cursor on a number or a y node. A number inside a y
				// node is promoted to the y node, so the whole y entry is replaced.
				if(allowCombine && CommandFactory.isNumberNode(value) && 
						(arg instanceof EditableNumber || (
							arg instanceof CommandNode && 
							((CommandNode)arg).getCommand() == CalculatorCommand.y))) {
	
					if(arg instanceof EditableNumber) {
						Expression parent = arg.getParent();
						if(parent != null && parent instanceof CommandNode && 
							((CommandNode)parent).getCommand() == CalculatorCommand.y) {
							arg = parent;
						}
					}
					// A plain number keeps its node and only takes the digit buffer of the
					// evaluated value, cursor at the end.
					if(arg instanceof EditableNumber) {
						EditableNumber number = (EditableNumber)arg;
						DigitBuffer result = new DigitBuffer(
							CommandFactory.getDigitBuffer(processor.evaluateWithoutSimplify(value)));
						number.setBuffers(result);
						arg.selectLast();
					}
					else {
						// A y node is replaced by the evaluated expression, cursor at its end.
						Expression number = processor.evaluateWithoutSimplify(value);
						relinkNode(arg, number);
						setCurrent(number);
						number.selectLast();
					}	
				}
				else {
					// Otherwise the evaluated value is wrapped by ElementFactory.wrapOperand for
					// the TB command and inserted next to the cursor, with the operator that
					// insertNode chooses.
					Expression newNode = ElementFactory.wrapOperand(
						processor.evaluateWithoutSimplify(value), currentNode(), CalculatorCommand.TB, clearState);
					
					insertNode(newNode);
					
					setCurrent(newNode);
					newNode.selectLast();
				}
	
				// The task restarts on the edited entry; a listener then gets status E.
				refresh();

				if(listener != null) {
					setStatus(CalculatorEvent.E);
				}
			}
			catch(CalculatorException e) {
				showError(e.getError());
			}
		}
	}

	public void appendExpression(Expression value, boolean allowCombine) {
		// Same flow as the non-combining branch of showResult, under LOCK, but the value is
		// inserted without evaluation, and wrapOperand receives the editor's own command and
		// allowCombine.
		synchronized(LOCK) {
			try {
				beginAction();
				LifecycleLogger.appendText(CalculatorItem.xorDecode("")+value.toString()+Assertions.decodeString(""));
	
				prepareInput(false, CalculatorCommand.TB);
	
				Expression arg = ElementFactory.wrapOperand(value, 
					currentNode(), ((CalculationState)state).getEditor().getCommand(), allowCombine);
				
				insertNode(arg);
				
				setCurrent(arg);
				arg.selectLast();
	
				refresh();
			}
			catch(CalculatorException e) {
				showError(e.getError());
			}
		}
	}

	/**
	 * Ensures that the current entry can be edited. A placeholder is replaced
	 * with an editable number; a number that needs resetting gets a new
	 * editable number inserted next to it.
	 * 
	 * @return
	 *   True if an entry is created, and false otherwise.
	 */
	private boolean ensureEditable() {
		beginAction();
		// prepareInput runs for the ta command before the cursor is inspected, so the cursor may
		// first move across an lc boundary.
		prepareInput(false, CalculatorCommand.ta);	
		Expression current = currentNode();
		// A placeholder is replaced in place by an empty number, cursor at its end.
		if(current instanceof PlaceholderNode) {		
			wrapInFraction(currentNode());
			((EditableNumber)currentNode()).selectLast();
			return true;
		}
		// A number that does not need resetting in the current base is edited as it stands, and
		// false tells callers no entry was created.
		if(current instanceof EditableNumber) {
			if(!((EditableNumber)current).needsReset(getBase())) { 
				return false;
			}
		}
		// Any other cursor node, or a number that needs resetting, gets a new empty number next to
		// it through insertNode, cursor at its start. Callers report status E for true and F for
		// false.
		EditableNumber number = new EditableNumber(getBase());
		insertNode(number);
		setCurrent(number);
		number.selectFirst();
		return true;
	}
	
	public void exitEditMode() {

		synchronized(LOCK) {
			// Acts only when the editor's command is not TB and nothing holds the cursor: the
			// command becomes TB and the root is activated with the cursor at its end. With a
			// cursor present, callers such as onHide see no change.
			if(((CalculationState)state).getEditor().getCommand() != CalculatorCommand.TB && currentNode() == null) {
	
				Assertions.require(currentNode() == null);
	
				Expression node = ((CalculationState)state).getEditor().getExpression();
	
				((CalculationState)state).getEditor().setCommand(CalculatorCommand.TB);
				node.activate();
				node.selectLast(); 
			}
		}
	}

	@Override
	public NumberDisplayMode getDisplayModeNow() {
		return getDisplayMode();
	}

	/**
	 * Returns true if the cursor is on or inside a y command node.
	 * 
	 * @return
	 *   The test result.
	 */
	private boolean isInFunctionArg() {
		
		Expression current = currentNode();
		if(current == null) {
			return false;
		}
		// A y command node holding the cursor counts directly; a number or placeholder counts when
		// its parent is a y command node. findFunctionNode applies the same tests and returns the
		// node, so the two must agree.
		if(current instanceof CommandNode && 
			((CommandNode)current).getCommand() == CalculatorCommand.y) {
			return true;
		}
		
		if(current instanceof EditableNumber || 
			 current instanceof PlaceholderNode) {
			
			if(current.getParent() != null) {
				Expression parent = current.getParent();
				if(parent instanceof CommandNode && ((CommandNode)parent).getCommand() == CalculatorCommand.y) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when the current node is child 0 of an lC node or
	 * child 3 of an MC node.
	 * 
	 * @return
	 *   The test result.
	 */
	public boolean isInBinaryOp() {
		Expression node = currentNode();
		if(node == null) {
			return false;
		}

		Expression parent = node.getParent();
		if(parent == null) {
			return false;
		}
		
		// Only these two command slots count; a parent of any other kind gives false.
		if(parent instanceof CommandNode) {
			CommandNode cmd = (CommandNode)parent;
			if(cmd.getCommand() == CalculatorCommand.lC) {
				return parent.indexOfChild(node) == 0;
			}
			if(cmd.getCommand() == CalculatorCommand.MC) {
				return parent.indexOfChild(node) == 3;
			}
		}
		return false;
	}

	/**
	 * True when the cursor is on an MC command node at offset 1; prepareInput then moves the
	 * cursor into child 3 for q.
	 */
	public boolean isInPowerExponent() {
		Expression node = currentNode();
		return 
			CommandFactory.isCommandNode(node) &&		
			((CommandNode)node).getCommand() == CalculatorCommand.MC &&
			node.getIndex() == 1;
	}

	/**
	 * Returns true if the given node can be removed, i.e. has no active value.
	 * 
	 * @param node
	 *   The node to be tested.
	 * @param splitDecimal
	 *   When true, a number with a decimal point is not removable.
	 */
	private boolean isRemovable(Expression node, boolean splitDecimal) {
		// Placeholders are always removable; nodes other than placeholders and numbers never are.
		if(node instanceof PlaceholderNode) {
			return true;
		}
		if(node instanceof EditableNumber) {
			EditableNumber number = (EditableNumber)node;
			// A number with an exponent or with hasPoint set is never removable; hasDecimalPoint
			// only counts when splitDecimal is true. Example: a number with hasDecimalPoint true
			// and hasPoint false is removable for splitDecimal false but not for true.
			return !number.isInExponent() && 
				   !number.hasPoint() && 
				   !(number.hasDecimalPoint() && splitDecimal);
		}
		return false;
	}

	/**
	 * Returns true if the given command is allowed at the current cursor
	 * offset.
	 * 
	 * @param command
	 *   The command to be tested.
	 */
	public boolean isCommandAllowed(CalculatorCommand command) {
		// Inside a y argument: in the first argument, or at offset 1 of a command node, only O, D
		// and Qa are refused; at any other argument position allowedInArgument decides.
		if(isInFunctionArg()) {
			if(isFirstInArg() || isInSingleArg()) {
				if(command == CalculatorCommand.O || 
					 command == CalculatorCommand.D || 
					 command == CalculatorCommand.Qa) {
					return false;
				}
			}
			else {
				return command.allowedInArgument();
			}
		}
		else if(isInBinaryOp()) {
			// In a binary slot, OPERATOR, PREFIX, POSTFIX and B commands are refused, FUNCTION
			// allows only Yc, PA and aA, G allows all but the listed commands, and any other group
			// is refused.
			CommandGroup group = command.getGroup();
			if(group == CommandGroup.OPERATOR || 
				group == CommandGroup.PREFIX || 
				group == CommandGroup.POSTFIX ||
				group == CommandGroup.B) {						
				return false;
			}
			if(group == CommandGroup.FUNCTION) {
				return command == CalculatorCommand.Yc || 
					 command == CalculatorCommand.PA || 
					 command == CalculatorCommand.aA;
			}
			else if(group == CommandGroup.G) {
				return 
					command != CalculatorCommand.Za && 
					command != CalculatorCommand.oC && 
					command != CalculatorCommand.ea && 
					command != CalculatorCommand.BA && 
					command != CalculatorCommand.Z && 
					command != CalculatorCommand.aa && 
					command != CalculatorCommand.H && 
					command != CalculatorCommand.Ca && 
					command != CalculatorCommand.K && 
					command != CalculatorCommand.iB && 
					command != CalculatorCommand.Fd && 
					command != CalculatorCommand.Xa && 
					command != CalculatorCommand.RA && 
					command != CalculatorCommand.uc && 
					command != CalculatorCommand.ma && 
					command != CalculatorCommand.U && 
					command != CalculatorCommand.Ka;
			}
			else {
				return false;
			}
		}
		// Outside both kinds of slot every command is allowed.
		return true;
	}

	private boolean isEmptyParenNode() {
		Expression current = currentNode();
		if(current == null) {
			return false;
		}
		int index = current.getIndex();
		// True only for a cursor on a y command node itself at offset 0; onAttach, onRestart and
		// clearIfEmptyParen step the cursor off such a node.
		return 
			current instanceof CommandNode && 
			((CommandNode)current).getCommand() == CalculatorCommand.y && 
			index == 0;
	}

	private boolean isFirstInArg() {
		// The parent is cast to CommandNode without a check, so callers use it only where the
		// cursor is known to sit under a command node: after isInFunctionArg, or in
		// insertOperator.
		Expression current = currentNode();
		return (current instanceof EditableNumber || 
						current instanceof PlaceholderNode) &&
			current == ((CommandNode)current.getParent()).getChildAt(0);
	}
		
	/**
	 * Returns the y command node for the cursor under the same rules as isInFunctionArg, or null;
	 * onSelect relies on it being non-null once isInFunctionArg is true.
	 */
	private CommandNode findFunctionNode() {
		Expression current = currentNode();
		if(current == null) {
			return null;
		}
		if(current instanceof CommandNode && 
			((CommandNode)current).getCommand() == CalculatorCommand.y) {
				return (CommandNode)current;
		}
		if(current instanceof EditableNumber || 
					  current instanceof PlaceholderNode) {
			if(current.getParent() != null) {
				Expression parent = current.getParent();
				if(parent instanceof CommandNode && 
					((CommandNode)parent).getCommand() == CalculatorCommand.y) {
						return (CommandNode)parent;
				}
			}
		}
		return null;
	}

	private boolean isAtStartOfArg() {
		// Cursor at offset 0 of the first argument; index is read before isFirstInArg runs, so a
		// cursor is required.
		int index = currentNode().getIndex();
		return isFirstInArg() && index == 0;
	}

	private boolean isInSingleArg() {
		// True for any command node with the cursor at offset 1, whatever its command.
		Expression node = currentNode();
		int index = node.getIndex();
		return node instanceof CommandNode && index == 1;
	}

	@Override
	public void onHide() {
		// Outside TB this leaves the non-TB state via exitEditMode; otherwise the cursor jumps to
		// the start of the whole expression and trailing empty arguments are trimmed.
		if(((CalculationState)state).getEditor().getCommand() != CalculatorCommand.TB) {
			exitEditMode();
		}
		else {
			Expression node = ((CalculationState)state).getEditor().getExpression();
			if(node != null) {
				setCurrent(node);
				node.selectFirst();
				trimTrailingEmpty();
			}
		}
	}

	@Override
	public void onShow() {

		// ensureEditable leaves the cursor on an EditableNumber on each of its paths, which the
		// cast below relies on; refresh and status follow only when enterExponent succeeds.
		boolean replaced = ensureEditable();
		
		EditableNumber number = (EditableNumber)currentNode();
		if(number.enterExponent()) {
			refresh();
			setStatus(replaced ? CalculatorEvent.E : CalculatorEvent.F);
		}
	}

	@Override
	public void onAttach() {
		
		// Outside TB this behaves like onHide. Otherwise the cursor steps left, twice when it
		// starts at the front of a node after lc, then steps left off an empty y node at offset 0,
		// stepping back right when it lands on such a node again.
		if(((CalculationState)state).getEditor().getCommand() != CalculatorCommand.TB) {
			exitEditMode();
		}
		else {
			Expression node = ((CalculationState)state).getEditor().getExpression();
			if(node != null) {
				if(isAfterOpenParen()) {
					node.stepBackward(getBase());
				}

				finishEntry();
				
				if(isEmptyParenNode()) {
					node.stepBackward(getBase());
					if(isEmptyParenNode()) {
						node.stepForward(getBase());
					}
				}
				trimTrailingEmpty();
			}
		}
	}

	@Override
	public void onUpdate() {
		// Under LOCK, the current calculation is reset in a fixed order: refreshState for a TB
		// entry that is not a bare number, POLAR and DEG_MIN_SEC display reset to DECIMAL, result
		// stored in the current base, clearState, record and error cleared, command states
		// updated, and a final refresh.
		synchronized(LOCK) {
			beginAction();
			
			if(((CalculationState)state).getEditor().getCommand() == CalculatorCommand.TB) {
				if(!(((CalculationState)state).getEditor().getExpression() instanceof EditableNumber)) {
					refreshState(false);
				}
			}
			
			NumberDisplayMode mode = ((CalculationState)state).getDisplayMode();
			if(mode == NumberDisplayMode.POLAR ||
				 mode == NumberDisplayMode.DEG_MIN_SEC) {
				setFormat(NumberDisplayMode.DECIMAL, getFseMode());
			}
			
			((CalculationState)state).storeResult(getBase());

			clearState();
			
			((CalculationState)state).recordResult(null, null, null);
			
			((CalculationState)state).clearError();
			updateCommandStates();
			refresh();
		}
	}

	@Override
	public boolean handleDigit(int num) {
		// Under LOCK; the digit code is mapped with StringResources.keyForCode and only the first
		// character is inserted. Refresh and status run only when the number accepted it, E
		// reporting a newly created entry and F an existing one; the return value tells the caller
		// whether the key was used.
		synchronized(LOCK) {
			beginAction();
			boolean replaced = ensureEditable();
			Expression node = currentNode();
			EditableNumber number = (EditableNumber)node;
			boolean handled = number.insertChar(StringResources.keyForCode(num).charAt(0));
			if(handled) {
				refresh();
				if(listener != null) {
					setStatus(replaced ? CalculatorEvent.E : CalculatorEvent.F);
				}
			}
			return handled;
		}
	}

	/**
	 * Moves the cursor one step left, or to the start if it cannot move.
	 */
	public void finishEntry() {
		// A null expression leaves the cursor untouched; when no step back is possible the cursor
		// goes to the start.
		Expression node = ((CalculationState)state).getEditor().getExpression();
		if(node != null && !node.stepBackward(getBase())) {
			node.selectFirst();
		}
	}

	@Override
	public void onPause() {
		// Like onHide, but the cursor goes to the end of the whole expression before trimming.
		if(((CalculationState)state).getEditor().getCommand() != CalculatorCommand.TB) {
			exitEditMode();
		}
		else {
			Expression editorNode = ((CalculationState)state).getEditor().getExpression();
			if(editorNode != null) {
				setCurrent(editorNode);
				editorNode.selectLast();
				trimTrailingEmpty();
			}
		}
	}

	@Override
	public void onRestart() {

		// Steps the cursor right: across an lc boundary first when at the end of the left node,
		// once more through removeEmptyNode, and again off an empty y node at offset 0.
		// deleteAtCursor relies on this move before deleting backwards.
		if(((CalculationState)state).getEditor().getCommand() != CalculatorCommand.TB) {
			exitEditMode();
		}
		else {
			Expression node = ((CalculationState)state).getEditor().getExpression();
			if(node != null) {
				if(isAtEndOfSequence()) {
					node.stepForward(getBase());
				}
				removeEmptyNode();
				if(isEmptyParenNode()) {
					node.stepForward(getBase());
				}
				trimTrailingEmpty();
			}
		}
	}

	/**
	 * Splits the current entry at the cursor, inserting the given command.
	 * 
	 * @return
	 *   True if a split was made.
	 */
	private boolean setCommandEnabled(CalculatorCommand command, boolean toggle) {
		Expression node = currentNode();
		int index = node.getIndex();
		boolean found;

		// Inside a y argument the cursor node is split or unpacked by insertOperator; with toggle
		// set the cursor then steps right, and node and index are read again for the second test.
		if(isInFunctionArg() && (
			 node instanceof EditableNumber || 
			 node instanceof PlaceholderNode)) {

			insertOperator(command);
			if(toggle) {
				removeEmptyNode();
			}
			node = currentNode();
			index = node.getIndex();
			found = true;
		}
		else {
			found = false;
		}
		
		// If the position is in the middle of a number, split it
		if(node instanceof EditableNumber && index > 0 && index < node.getMaxIndex()) {
			splitFraction(command);
			if(toggle) {
				removeEmptyNode();
			}
			found = true;
		}
		return found;
	}

	@Override
	public boolean handleChar(char key) {
		
		// Same flow as handleDigit for a ready character, but without LOCK and without the
		// listener check before setStatus.
		boolean replaced = ensureEditable();
		Expression node = currentNode();
		EditableNumber number = (EditableNumber)node;
		boolean handled = number.insertChar(key);
		if(handled) {
			refresh();
			setStatus(replaced ? CalculatorEvent.E : CalculatorEvent.F);
		}
		return handled;
	}

	@Override
	public void setFormat(NumberDisplayMode mode, NumberFSEMode fseMode) { 
		// A null argument leaves that setting unchanged, so onCommandDone can change only the FSE
		// mode with setFormat(null, mode). The entry is flagged and redrawn with
		// applyDisplayMode(null) before refresh.
		try {
			if(fseMode != null) {
				((CalculationState)state).setFseMode(fseMode);
			}
			if(mode != null) {
				((CalculationState)state).setDisplayMode(mode);
			}
			
			((CalculationState)state).getEditor().setExpressionFlag(true);
			applyDisplayMode((NumberDisplayMode)null);
			refresh();
		}
		catch(CalculatorException e) {
			showError(e.getError());
		}
		
		// Status E is sent even after a CalculatorException was shown.
		if(listener != null) {
			setStatus(CalculatorEvent.E);
		}
	}

	public void goBack() {

		// While the listener is refreshing, the call only asks it to compute; otherwise the FSE
		// mode is cycled and onResume records the result again under the new mode.
		if(listener != null && listener.isRefreshing()) {
			listener.compute();
			return;
		}
		
		((CalculationState)state).cycleFseMode();
		onResume();
	}
	
	/**
	 * Process a decimal entry, creating a number node, if needed.
	 */
	@Override
	public boolean isBusy() {
		
		// Inserts a decimal point with the same flow as handleChar: ensureEditable,
		// insertDecimalPoint, then refresh and status only when the point was accepted.
		// applyEditCommand routes DECIMAL_POINT here.
		boolean replaced = ensureEditable();

		EditableNumber number = (EditableNumber)currentNode();
		boolean handled = number.insertDecimalPoint();
		if(handled) {
			refresh();
			setStatus(replaced ? CalculatorEvent.E : CalculatorEvent.F);
		}
		return handled;
	}

	/**
	 * Toggles the sign of the current number.
	 */
	@Override
	public void onSelect() {
		
		// Inside a y argument the sign toggle always applies to the y node's first child,
		// whichever argument holds the cursor; a placeholder there is first turned into a number,
		// and oldReduced records that it held the cursor.
		if(isInFunctionArg()) {
			CommandNode parent = findFunctionNode();
			Expression child = parent.getChildAt(0);
			boolean oldReduced;
			if(child instanceof PlaceholderNode) {
				oldReduced = child.isActive();
				wrapInFraction(child);
			}
			else {
				oldReduced = false;
			}
			
			EditableNumber number = (EditableNumber)parent.getChildAt(0);
			number.toggleSign();
			
			// If all numeric content has been deleted,
			// put the placeholder back in place
			if(number.getBuffers().isEmpty()) {			
				// When toggling leaves the number with an empty buffer, it goes back to a
				// placeholder, and the cursor follows if it was on the number.
				Expression subexpr = new PlaceholderNode();
				boolean selected = number.isActive();
				relinkNode(number, subexpr);
				if(selected) {
					setCurrent(subexpr);
					subexpr.selectLast();
				}
			}
			else if(oldReduced) {
				// When the cursor had been on the placeholder, it is placed at the end of the new
				// number.
				number.selectLast();
			}
		}
		else {
			// Outside a y argument the cursor entry is made editable first and its sign toggled,
			// with status E or F.
			boolean replaced = ensureEditable();
			((EditableNumber)currentNode()).toggleSign();
			setStatus(replaced ? CalculatorEvent.E : CalculatorEvent.F);
		}
		refresh();
	}

	public void setShowExtras(boolean show) {
		// Outside TB this only leaves the non-TB state; otherwise a listener and an expression are
		// required before the flag is passed on and trailing empty arguments are trimmed.
		if(((CalculationState)state).getEditor().getCommand() != CalculatorCommand.TB) {
			exitEditMode();
			return;
		}
		if(listener == null) {
			return;
		}
		if(((CalculationState)state).getEditor().getExpression() == null) {
			return;
		}
		listener.setFlag(show);
		trimTrailingEmpty();
	}

	/**
	 * Run after every command accepted by onCommandPending, stepping the cursor right off an empty
	 * y node at offset 0.
	 */
	private void clearIfEmptyParen() {
		if(isEmptyParenNode()) {
			removeEmptyNode();
		}
	}
	
	/**
	 * Moves the cursor one step right, or to the end if it cannot move.
	 */
	public void removeEmptyNode() {
		// A null expression leaves the cursor untouched; when no step forward is possible the
		// cursor goes to the end.
		Expression current = ((CalculationState)state).getEditor().getExpression();
		if(current != null && !current.stepForward(getBase())) {
			current.selectLast();
		}
	}
	
	/**
	 * Sets the number base for the given command.
	 */
	@Override
	public void runCommand(CalculatorCommand command) {
		beginAction();

		// Only BIN, OCT, DEC and HEX map to a base; any other command reaches failWithMessage, and
		// if that returns the base stays DEC.
		NBase base = NBase.DEC;
		switch(command) {
		case BIN:
			base = NBase.BIN;
			break;
		case OCT:
			base = NBase.OCT;
			break;
		case DEC:
			base = NBase.DEC;
			break;
		case HEX:
			base = NBase.HEX;
			break;
		default:
			Assertions.failWithMessage(Assertions.decodeString(""));
			break;
		}
		((CalculationState)state).setNumberBase(base);
		// Non-decimal bases force DECIMAL display; example: HEX sets base HEX and display DECIMAL,
		// while DEC keeps the display mode as it was.
		if(base != NBase.DEC) {
			((CalculationState)state).setDisplayMode(NumberDisplayMode.DECIMAL);
		}
		applyParserSettings();
		((CalculationState)state).setEditing(false);

		if(listener != null) {
			listener.reset();
		}
		updateCommandStates();

		((CalculationState)state).getEditor().setExpressionFlag(true);
		refresh();
		
		// After the refresh, a number under the cursor gets the cursor at its end.
		Expression node = currentNode();
		if(node != null && node instanceof EditableNumber) {
			node.selectLast();
		}		
	}
	
	@Override
	public void onInit() {
		// Only when a last result exists: a constant leaf gets DECIMAL display, anything else
		// DEG_MIN_SEC, and passing null keeps the FSE mode.
		Expression node = ((CalculationState)state).getLastResult();
		if(node != null) {
			setFormat(
				CommandFactory.isConstantLeaf(node) ? 
					NumberDisplayMode.DECIMAL : NumberDisplayMode.DEG_MIN_SEC, null);
		}
	}

	/**
	 * Inserts a y command node with three children around the cursor,
	 * taking neighbouring removable entries as its first two children.
	 */
	private void handleEquals() {
		Expression child = currentNode();
		// pos is true when the cursor is at the start of its node. Next to an lc boundary in a
		// sequence, removable neighbours are taken out to become the new node's first and second
		// children, and a boundary that cannot be absorbed becomes za.
		boolean pos = child.getIndex() == 0;
		Expression parentNode = child.getParent();
		Expression rightSrc = null;
		Expression leftSrc = null;
		if(CommandFactory.isSequenceNode(parentNode)) {
			ExpressionSequence parent = (ExpressionSequence)parentNode;
			int offset1 = parent.indexOfChild(child);
			// Cursor at the start after lc: a left neighbour removable even with decimal points
			// counted becomes the first child and leaves with its lc, and the cursor node becomes
			// the second when removable without that rule. Otherwise the lc becomes za and the
			// cursor node may serve as the first child.
			if(pos && offset1 > 0 && parent.getCommand(offset1-1) == CalculatorCommand.lc) {
				int previous = offset1-1;
				Expression arg = parent.getNode(previous);
				if(isRemovable(arg, true)) {
					leftSrc = arg;
					parent.removeNode(previous);
					parent.removeAt(previous);
					if(isRemovable(child, false)) {
						rightSrc = child;
					}
				}
				else {
					parent.setCommand(previous, CalculatorCommand.za);
					if(isRemovable(child, true)) {
						leftSrc = child;
					}
				}
			}
			else if(!pos && offset1 < parent.getChildCount()-1 && parent.getCommand(offset1) == CalculatorCommand.lc) {
				// Cursor at the end before lc: the cursor node becomes the first child when
				// removable, else the lc becomes za; a removable right neighbour becomes the
				// second child, and when both are taken the cursor node and its lc leave the
				// sequence first.
				if(isRemovable(child, true)) {
					leftSrc = child;
				}
				else {
					parent.setCommand(offset1, CalculatorCommand.za);
				}
				Expression extra = parent.getNode(offset1+1);
				if(isRemovable(extra, false)) {
					if(leftSrc == child) {
						parent.removeNode(offset1);
						parent.removeAt(offset1);
					}
					child = extra;
					rightSrc = child;
				}
			}
		}

		CommandNode operand = new CommandNode();
		operand.setCommand(CalculatorCommand.y);
		// With no left child found, a removable cursor node becomes the first child when the
		// cursor is at its end.
		if(!pos && leftSrc == null && isRemovable(child, true)) {
			leftSrc = child;
		}
		boolean addedLeft = false;
		// At its start it becomes the second child instead. A negative number there passes its
		// sign on: it is toggled, and a number first child is toggled too, or a new DEC number
		// becomes the first child otherwise.
		if(pos && rightSrc == null && isRemovable(child, false) && leftSrc != child) {
			if(child instanceof EditableNumber && ((EditableNumber)child).getBuffers().isNegative()) {
				EditableNumber number = (EditableNumber)child;
				number.toggleSign();
				if(leftSrc != null && leftSrc instanceof EditableNumber) {
					((EditableNumber)leftSrc).toggleSign();
				}
				else {
					leftSrc = new EditableNumber(CalculatorItem.xorDecode(""), NBase.DEC);
					addedLeft = true;
				}
			}
			rightSrc = child;
		}

		// When the cursor node is used as a child, the new y node takes its place in the tree;
		// otherwise the y node is inserted next to it with insertNode.
		if(leftSrc != child && rightSrc != child) {
			insertNode(operand);
		}
		else {
			relinkNode(child, operand);
		}
		// Missing children become placeholders and child 2 is always a new placeholder, so the y
		// node gets three children.
		if(leftSrc == null) {
			leftSrc = new PlaceholderNode();
		}
		if(rightSrc == null) {
			rightSrc = new PlaceholderNode();
		}
		Expression newNode = new PlaceholderNode();
		operand.insertChild(0, leftSrc);
		operand.insertChild(1, rightSrc);
		operand.insertChild(2, newNode);
		// The cursor goes to the end of the first child when it is a placeholder or was just
		// created, otherwise to the start of the second. Example: in 12 lc 34 with the cursor at
		// the start of 34 and neither number holding a point or exponent, the y node replaces 34
		// as y(12, 34, placeholder) and the cursor lands at the start of 34.
		if(leftSrc instanceof PlaceholderNode || addedLeft) {
			rightSrc = leftSrc;
		}
		setCurrent(rightSrc);
		if(rightSrc == leftSrc) {
			rightSrc.selectLast();
		}
		else {
			rightSrc.selectFirst();
		}
	}
	
	@Override
	public void onTrigChanged(TrigonometricMode old, TrigonometricMode mode) {
		synchronized(LOCK) {
			try {
				beginAction();
				CalculatorCommand command = getTrigCommand(old, mode);
				// getTrigCommand returns TB when there is nothing to apply; the early return also
				// skips the status update.
				if(command == CalculatorCommand.TB) {
					return;
				}
				// Otherwise the returned command is applied like a function key, still under LOCK.
				applyFunction(command);
			}
			catch(CalculatorException e) {
				showError(e.getError());
			}
			
			if(listener != null) {
				setStatus(CalculatorEvent.E);
			}
		}
	}

	@Override
	public void setAngleMode(TrigonometricMode angleMode) {
		// After the base class changes the mode, the whole expression is marked not valid before
		// refresh restarts the task.
		super.setAngleMode(angleMode);
		((CalculationState)state).getEditor().getExpression().setValidRecursive(false);
		refresh();
	}
	
	@Override
	public void cycleAngleMode() {
		// Same invalidation as setAngleMode after the base class cycles the mode.
		super.cycleAngleMode();
		((CalculationState)state).getEditor().getExpression().setValidRecursive(false);
		refresh();
	}

	@Override
	public void onClose() {
		// Outside TB this runs onInit instead; otherwise the cursor entry is made editable and a
		// separator inserted, with no status update.
		if(((CalculationState)state).getEditor().getCommand() != CalculatorCommand.TB) {
			onInit();
			return;
		}
		ensureEditable();
		((EditableNumber)currentNode()).insertSeparator();	
		refresh();
	}

	public void cycleAngle() {
		// A visible listener takes the call as onEquals; otherwise the angle cycles DEGREE,
		// RADIAN, GRADIAN and back to DEGREE, and any other mode hands null to onTrigChanged as
		// the new mode.
		if(listener != null && listener.isVisible()) {
			listener.onEquals();
			return;
		}
		TrigonometricMode last = ((CalculationState)state).getAngleMode();
		TrigonometricMode angle = null;
		switch(last) {
		case DEGREE: 
			angle = TrigonometricMode.RADIAN; 
			break;
		case RADIAN: 
			angle = TrigonometricMode.GRADIAN; 
			break;
		case GRADIAN: 
			angle = TrigonometricMode.DEGREE; 
			break;
		default:
			break;
		}
		onTrigChanged(last, angle);
	}
	
	@Override
	public void onReset() {
		// listener is dereferenced without a check, so it must be set; the editing flag is cleared
		// whether or not a decimal was available to evaluate.
		BigDecimal decimal = listener.getDecimal();
		if(decimal != null) {
			beginAction();	
			evaluateExpression(CommandFactory.fromDecimal(decimal), true, false);
		}
		((CalculationState)state).setEditing(false);
	}
	
	private Expression findOperatorParent(Expression node) {
		// Climbs from node and returns the first node that is not the first child of its parent,
		// or the parent itself when it is a negated BracketNode or a CommandNode; null at the
		// root. Example: for a number that is child 0 of a sequence that is child 0 of a
		// CommandNode, the sequence is passed over and the CommandNode is returned.
		while(node != null) {
			Expression parent = node.getParent();
			if(parent == null) {
				return null;
			}			
			if(parent.indexOfChild(node) > 0) {
				return node;
			}
			else if(parent instanceof BracketNode && 
				((BracketNode)parent).getNegated()) {
				return parent;					
			}
			else if(parent instanceof CommandNode) {
				return parent;
			}
			node = node.getParent();
		}
		return null;
	}
	
	private void normalizeParen(BracketNode pe, boolean allowExtend) {

		Expression node;
		node = pe;
		
		// Normalising starts at the bracket's child when it has one and climbs parent by parent.
		if(pe.getChild() != null) {
			node = pe.getChild();
		}
	
		while(node != null) {
	
			if(node instanceof ExpressionSequence) {			
	
				// Delete an empty placeholder at the end, if needed
				int count = node.getChildCount();
				// Same trailing clean-up as in collapseNode: a placeholder after a final lc is
				// removed with that command, moving the cursor to the end of the node before it
				// when needed.
				if(count > 1 && node.getChild(count-1) instanceof PlaceholderNode) {
					ExpressionSequence sequence = (ExpressionSequence)node;
					if(sequence.getCommand(count-2) == CalculatorCommand.lc) {
						if(node.getChild(count-1).isActive()) {
							Expression child = node.getChild(count-2);
							setCurrent(child);
							child.selectLast();
						}
	
						sequence.removeNode(count-1);
						sequence.removeAt(count-2);
					}
				}			

				// A one-node sequence is replaced by its node with the cursor kept in place, and
				// the walk continues from that node.
				if(node.getChildCount() == 1) {
					ExpressionSequence sequence = (ExpressionSequence)node;
					Assertions.require(sequence.commandCount() == 0);
					Expression child = node.getChild(0);
					Expression current = null;
					int index = -1;
					if(child.isActive()) {
						current = currentNode();
						index = current.getIndex();
					}
					sequence.removeNode(0);
					relinkNode(node, child);
					if(current != null) {
						setCurrent(current);
						current.setIndex(index);
					}
					node = child;
				}
			}

			if(node instanceof BracketNode) {
				BracketNode pe2 = (BracketNode)node;
	
				// A bracket with neither negated nor enabled set is dissolved: its child takes its
				// place with the cursor kept, and a child sequence that lands inside another
				// sequence is spliced into it.
				if(!pe2.getNegated() && !pe2.getEnabled()) {
					
					// Flatten the bracket, keeping the cursor
					Expression current = null;
					int index = -1;
					if(pe2.getChild().isActive()) {
						current = currentNode();
						index = current.getIndex();
					}
					
					node = pe2.getChild();
					pe2.setChild(null);
				
					relinkNode(pe2, node);
					if(current != null) {
						setCurrent(current);
						current.setIndex(index);
					}
				
					if(node instanceof ExpressionSequence && 
						node.getParent() != null && node.getParent() instanceof ExpressionSequence) {
						flattenSequence((ExpressionSequence)node);
					}
				}		
				else if(!pe2.getNegated() || !pe2.getEnabled()) {
						
					// With exactly one flag set, the matching bracket is looked for among the
					// ancestors. With allowExtend, the items beside a found match move out to this
					// bracket's sequence; without it, the items beside this bracket move into it,
					// match or not. A bracket with both flags set is left alone.
					BracketNode pe1 = findMatchingParen(pe2);
					
					if(pe1 != null || !allowExtend) {
						if(allowExtend) {
							movePartitionBack(pe2, pe1, !pe2.getNegated());
						}
						else {
							movePartition(pe2, pe1, !pe2.getNegated());
						}
					}
				}
			}
			// The walk stops on reaching a CommandNode, so normalising does not cross the argument
			// of an enclosing command.
			node = node.getParent();
			if(node instanceof CommandNode) {
				break;
			}
		} 
	}

	private BracketNode findMatchingParen(BracketNode pe) {
		
		// Exactly one of the two flags must be set; a negated bracket looks for the nearest
		// enabled ancestor bracket and an enabled one for the nearest negated ancestor, stopping
		// at the first CommandNode.
		Assertions.require(pe.getNegated() != pe.getEnabled());
	
		Expression node = pe.getParent();
		while(node != null && !(node instanceof CommandNode)) {
			
			if(node instanceof BracketNode) {
				BracketNode pe3 = (BracketNode)node;					
				if(pe.getNegated() && pe3.getEnabled()) {
					return pe3;
				}
				if(pe.getEnabled() && pe3.getNegated()) {
					return pe3;
				}
			}
			node = node.getParent();									
		}
		return null;
	}
		
	@Override
	public void onRefresh() {
		
		// Deletes one step backwards. Outside TB, leaving the non-TB state counts as the whole
		// action; otherwise prepareInput runs for q so the cursor first settles on the right side
		// of an lc boundary.
		beginAction();
		boolean refreshed;

		if(((CalculationState)state).getEditor().getCommand() != CalculatorCommand.TB) {
			exitEditMode();
			refreshed = true;
		}
		else {
			prepareInput(false, CalculatorCommand.q);
			refreshed = false;
		}

		// On a number one character is removed; when the number becomes empty, foldEquals may turn
		// an enclosing y node into an Ha node, and otherwise the number is replaced by a
		// placeholder holding the cursor.
		if(!refreshed && currentNode() instanceof EditableNumber) {

			EditableNumber number = (EditableNumber)currentNode();
			refreshed = number.backspace(getBase());
			if(number.isEmpty() && !foldEquals(number)) {
				
				// Insert an empty placeholder, and then select it
				Expression editor = new PlaceholderNode();
				relinkNode(number, editor);
				setCurrent(editor);
				editor.selectFirst();
			}
		}
		
		// When no character was removed, the structure around the cursor is edited instead,
		// depending on where the cursor sits.
		if(!refreshed) {
			
			Expression node = currentNode();
			if(node.getIndex() == 0) {
				
				// At offset 0, findOperatorParent picks the node whose left side is being deleted.
				Expression parent = findOperatorParent(node);
				
				if(parent != null) {
				
					// When that node's getIndex returns -1, its kind decides: a wrapper bracket
					// loses its negated flag and is normalised, a FUNCTION command is replaced by
					// its main child, and any other command or a sequence steps the cursor left.
					if(parent.getIndex() == -1) {
						
						if(CommandFactory.isWrapperNode(parent)) {
							BracketNode pe = (BracketNode)parent;
							pe.setNegated(false);
							setCurrent(node);
							node.selectFirst();
							normalizeParen(pe, false);
						}
						else if(CommandFactory.isCommandNode(parent)) {
							CalculatorCommand command = ((CommandNode)parent).getCommand();
							if(command.getGroup() == CommandGroup.FUNCTION) {

								// Locate the child node that will replace the parent
								Expression child;
								// The child kept is child 1 for lC, child 2 for MC and child 0 for
								// other functions, and for lC and MC it is marked valid. When it
								// is a number that now follows lc in a sequence, that lc becomes
								// za.
								if(command == CalculatorCommand.lC) {
									child = parent.getChild(1);
									child.setValidRecursive(true);
								}
								else if(command == CalculatorCommand.MC) {
									child = parent.getChild(2);
									child.setValidRecursive(true);
								}
								else {
									child = parent.getChild(0);
								}						
								
								relinkNode(parent, child);
								setCurrent(child);
								child.selectFirst();						
								Expression childParent = child.getParent();
								
								if(child instanceof EditableNumber && 
									childParent != null && childParent instanceof ExpressionSequence) {
									
									int childIndex = childParent.indexOfChild(child);
									if(childIndex > 0) {
										ExpressionSequence sequence = (ExpressionSequence)childParent;
										int commandIndex = childIndex-1;
										if(sequence.getCommand(commandIndex) == CalculatorCommand.lc) {
											sequence.setCommand(commandIndex, CalculatorCommand.za);
										}
									}
								}
							}
							else {
								finishEntry();
							}
						}
						else if(CommandFactory.isSequenceNode(parent)) {
							finishEntry();
						}
					}
					else if(parent.getParent() != null) {
						
						// Otherwise the node's own parent decides: in a sequence, the node is
						// merged with its left neighbour by a forced mergeAtIndex.
						Expression item2 = parent.getParent();
						int index2 = item2.indexOfChild(parent);
						
						if(item2 instanceof ExpressionSequence) {
							mergeAtIndex((ExpressionSequence)item2, index2, true);
						}
						else if(item2 instanceof CommandNode && 
							((CommandNode)item2).getCommand().getGroup() == CommandGroup.OPERATOR &&
							item2.getChildCount() == 2 && index2 == 1) {

							// As the second child of a two-child OPERATOR command, the command is
							// dissolved into a sequence of its two children joined by lc, cursor
							// at the start of the second. Example: such a node over a and b
							// becomes a lc b.
							ExpressionSequence sequence = new ExpressionSequence();
							
							Expression numer = item2.getChild(0);
							((CommandNode)item2).removeChild(0);
							Expression denom = item2.getChild(0);
							((CommandNode)item2).removeChild(0);

							sequence.insertNode(0, numer);
							sequence.insertCommand(0, CalculatorCommand.lc);
							sequence.insertNode(1, denom);
							
							relinkNode(item2, sequence);
							
							setCurrent(denom);
							denom.selectFirst();
						}
						else {
							// In any other parent, a y node with empty second and third children
							// collapses to its first, then an empty argument next to the cursor is
							// dropped, and only if neither applies does the cursor step left.
							boolean trimed = trySimplifyEquals(parent);
							if(!trimed && !tryMergeFraction()) {
								finishEntry();
							}
						}
					}
				}
			}
			else if(node instanceof BracketNode) {
				// With the cursor on a bracket node, the cursor moves to the end of its content,
				// the enabled flag is cleared and the bracket is normalised without extension,
				// which may dissolve it.
				BracketNode pe = (BracketNode)node;					
				setCurrent(pe.getChild());
				pe.getChild().selectLast();
				Expression current = currentNode();
				pe.setEnabled(false);
				setCurrent(current);
				current.selectLast();					
				normalizeParen(pe, false);
			}
			else if(node instanceof CommandNode) {
				CommandNode command = (CommandNode)node;
				// A command node without arguments is replaced by a placeholder; a POSTFIX command
				// with one child is replaced by that child with the cursor at its end; other
				// commands, and placeholders, step the cursor left.
				if(command.getCommand().getArgCount() == 0) {
					Expression child = new PlaceholderNode();
					relinkNode(node, child);
					setCurrent(child);
					child.selectFirst();
				}
				else if(command.getCommand().getGroup() == CommandGroup.POSTFIX &&
					node.getChildCount() == 1) {
					Expression child = node.getChild(0);
					command.removeChild(0);
					relinkNode(node, child);
					setCurrent(child);
					child.selectLast();
				}
				else {
					finishEntry();
				}
			}
			else if(node instanceof PlaceholderNode) {
				finishEntry();
			}
		}
		
		// Merge the entries next to the cursor, where possible
		Expression current = currentNode();
		Expression parent = current.getParent();
		// After any deletion, neighbours next to the cursor are merged where mergeAtIndex allows:
		// past the start, the boundary to the right is tried; at the start, the boundary to the
		// left, then the one after the cursor node if nothing merged. Example: offset 0 in node 2
		// tries index 2 (nodes 1 and 2), then index 3.
		if(parent != null && parent instanceof ExpressionSequence) {
			
			int offset = parent.indexOfChild(current);
			
			boolean merged;
			if(current.getIndex() > 0) {
				offset++;
				merged = true;
			}
			else {
				merged = false;
			}
				
			boolean checked;
			if(offset < parent.getChildCount()) {				
				checked = mergeAtIndex((ExpressionSequence)parent, offset, false);
			}
			else {
				checked = false;
			}
			
			if(offset < parent.getChildCount()-1 && !merged && !checked) {
				mergeAtIndex((ExpressionSequence)parent, offset+1, false);
			}
		}
		
		// Finally the path to the root is collapsed, trailing empty arguments are trimmed and the
		// task restarts.
		collapseNode(currentNode());
		trimTrailingEmpty();
		refresh();
	}

	@Override
	public void onDismiss() {
		// Inserts a BracketNode with negated set and enabled cleared that takes the items after
		// the cursor as content; the cursor node is first split with za between the halves and a
		// step right, then the sequence is cut at the cursor.
		beginAction();
		prepareInput(false, CalculatorCommand.iB);
		BracketNode pe = new BracketNode();
		pe.setNegated(true);
		pe.setEnabled(false);
		setCommandEnabled(null, true);
		Expression current = currentNode();
		int index = current.getIndex();
		Expression parent = current.getParent();
		if(!(parent instanceof ExpressionSequence)) {
			ExpressionSequence sequence = new ExpressionSequence();
			parent = sequence;
			relinkNode(current, parent);
			sequence.insertNode(0, current);
		}
		ExpressionSequence sequence = (ExpressionSequence)parent;
		// offset is the first node that moves into the bracket: the cursor node itself at offset
		// 0, the node after it otherwise.
		int offset = current.getParent().indexOfChild(current);
		boolean split = index > 0;
		if(split) {
			offset++;
		}
		// splitSequence leaves the command before offset in the sequence, where it links the
		// sequence to the bracket appended after it.
		ExpressionSequence content = splitSequence(sequence, offset, true);
		sequence.addNode(pe);
		pe.setChild(content);
		// When the cut was behind the cursor node, the content gets a leading placeholder; the
		// linking command moves in after it and the sequence's link becomes lc, or
		// IMPLICIT_MULTIPLY is appended when there is no link. Example: A c0 B c1 C with the
		// cursor at the end of B gives A c0 B lc bracket(placeholder c1 C).
		if(split) {
			content.insertNode(0, new PlaceholderNode());
			int commandIndex = offset-1;
			if(commandIndex < sequence.commandCount()) {
				content.insertCommand(0, sequence.getCommand(commandIndex));
				sequence.setCommand(commandIndex, CalculatorCommand.lc);
			}
			else {
				sequence.addCommand(CalculatorCommand.IMPLICIT_MULTIPLY);
			}
		}
		// The cursor starts at the front of the content, and normalizeParen with extension may
		// then find a match and move items.
		setCurrent(pe.getChild());
		pe.getChild().selectFirst();
		normalizeParen(pe, true);
		refresh();
	}

	/**
	 * Used by onRefresh when a backspace empties a number: if that number is the active first
	 * child of a y node, the y node is replaced by an Ha node over its second and third children,
	 * cursor at its start, and true is returned.
	 */
	private boolean foldEquals(Expression node) {
		Expression parent = node.getParent();
		if(parent != null && parent instanceof CommandNode && ((CommandNode)parent).getCommand() == CalculatorCommand.y) {
			Expression first = parent.getChild(0);
			if(first.isActive() && first instanceof EditableNumber && ((EditableNumber)first).isEmpty()) {
				Expression numer = parent.getChild(1);
				// The children are cleared from the y node before they are reused in the new node.
				parent.setChild(1, null);
				Expression denom = parent.getChild(2);
				parent.setChild(2, null);
				CommandNode fraction = new CommandNode();
				fraction.insertChild(0, numer);
				fraction.insertChild(1, denom);
				fraction.setCommand(CalculatorCommand.Ha);
				relinkNode(parent, fraction);
				setCurrent(fraction);
				fraction.selectFirst();
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the sequence items before or after a bracket into the bracket.
	 */
	private void movePartition(BracketNode pe1, BracketNode pe2, boolean before) {
		// With a matching bracket, its flag moves to pe1: negated for before, enabled for after.
		// pe2 may be null, in which case only the items move.
		if(pe2 != null) {
			if(before) {
				pe2.setNegated(false);
				pe1.setNegated(true);
			}
			else {
				pe2.setEnabled(false);
				pe1.setEnabled(true);
			}
		}
		Expression current = currentNode();
		int index = current.getIndex();
		Expression parent = pe1.getParent();
		if(parent != null && parent instanceof ExpressionSequence) {
			ExpressionSequence source = (ExpressionSequence)parent;
			// before moves the items from the start of pe1's sequence up to pe1; after moves those
			// from just after pe1 to the end. Content that is not a sequence is first wrapped in
			// one.
			int start = before ? 0 : source.indexOfChild(pe1)+1;
			int end = before ? source.indexOfChild(pe1) : source.getChildCount();
			if(start < end) {
				Expression content = pe1.getChild();
				if(!(content instanceof ExpressionSequence)) {
					ExpressionSequence wrapper = new ExpressionSequence();
					pe1.setChild(null);
					wrapper.insertNode(0, content);
					pe1.setChild(wrapper);
				}
				ExpressionSequence target = (ExpressionSequence)pe1.getChild();
				int offset = before ? 0 : target.getChildCount();
				// For before, each node's following command travels with it to the front of the
				// content; for after, each node's preceding command goes in just ahead of it at
				// the end. Example: X c0 Y c1 pe1 with before moves X and c0, then Y and c1,
				// leaving pe1 alone and its content starting X c0 Y c1.
				int shift = before ? 0 : -1;
				for(int kk = start; kk < end; ++kk) {
					Expression node = source.getChild(start);
					source.removeNode(start);
					target.insertNode(offset, node);
					int commandIndex = start+shift;
					target.insertCommand(offset+shift, source.getCommand(commandIndex));
					offset++;
					source.removeAt(commandIndex);
				}
				// Both sequences must keep one command fewer than nodes after the move.
				Assertions.require(source.getChildCount() == source.commandCount()+1);
				Assertions.require(target.getChildCount() == target.commandCount()+1);
			}
		}
		setCurrent(current);
		current.setIndex(index);
	}

	/**
	 * Moves the sequence items before or after the matching bracket out to
	 * the sequence holding the given bracket.
	 */
	private void movePartitionBack(BracketNode pe1, BracketNode pe2, boolean before) {
		// Mirror of movePartition: the flag moves from the match pe2 to pe1, and the items beside
		// pe2 in its sequence move into the sequence holding pe1, created around pe1 when missing.
		// pe2 must not be null.
		if(before) {
			pe2.setNegated(false);
			pe1.setNegated(true);
		}
		else {
			pe2.setEnabled(false);
			pe1.setEnabled(true);
		}
		Expression current = currentNode();
		int index = current.getIndex();
		Expression parent = pe2.getParent();
		if(parent != null && parent instanceof ExpressionSequence) {
			ExpressionSequence source = (ExpressionSequence)parent;
			int start = before ? 0 : source.indexOfChild(pe2)+1;
			int end = before ? source.indexOfChild(pe2) : source.getChildCount();
			if(start < end) {
				if(!(pe1.getParent() instanceof ExpressionSequence)) {
					ExpressionSequence wrapper = new ExpressionSequence();
					relinkNode(pe1, wrapper);
					wrapper.addNode(pe1);
				}
				// target is pe1's parent sequence; items from before pe2 go to its front, others
				// to its end, with commands paired as in movePartition.
				ExpressionSequence target = (ExpressionSequence)pe1.getParent();
				int offset = before ? 0 : target.getChildCount();
				int shift = before ? 0 : -1;
				for(int kk = start; kk < end; ++kk) {
					Expression node = source.getChild(start);
					source.removeNode(start);
					target.insertNode(offset, node);
					int commandIndex = start+shift;
					target.insertCommand(offset+shift, source.getCommand(commandIndex));
					offset++;
					source.removeAt(commandIndex);
				}
				Assertions.require(source.getChildCount() == source.commandCount()+1);
				Assertions.require(target.getChildCount() == target.commandCount()+1);
			}
		}
		setCurrent(current);
		current.setIndex(index);
	}

	@Override
	public void onSave() {
		// Inserts a BracketNode with enabled set and negated cleared that takes the items before
		// the cursor as content; the cursor node is first split with za between the halves,
		// without a step right.
		beginAction();
		prepareInput(false, CalculatorCommand.Fd);
		BracketNode pe = new BracketNode();
		pe.setNegated(false);
		pe.setEnabled(true);
		setCommandEnabled(null, false);
		Expression current = currentNode();
		int index = current.getIndex();
		Expression parent = current.getParent();
		if(!(parent instanceof ExpressionSequence)) {
			ExpressionSequence sequence = new ExpressionSequence();
			parent = sequence;
			relinkNode(current, parent);
			sequence.insertNode(0, current);
		}
		ExpressionSequence sequence = (ExpressionSequence)parent;
		int offset = current.getParent().indexOfChild(current);
		// atStart holds at offset 0 of any node except a placeholder that is an implied zero; then
		// the cursor node stays outside and offset moves to the node before it.
		boolean atStart = index == 0 && 
			!(current instanceof PlaceholderNode && ((PlaceholderNode)current).isImpliedZero());
		if(atStart) {
			offset--;
		}
		// Nodes 0 through offset move into the content, and the bracket goes to the front of the
		// sequence. Example: A c0 B with the cursor at the end of B moves all of A c0 B into the
		// bracket, leaving the bracket alone in the sequence.
		ExpressionSequence content = splitSequence(sequence, offset+1, false);
		sequence.insertNode(0, pe);
		pe.setChild(content);
		// When the cursor was at the start, the content gets a trailing placeholder; the command
		// left after the moved part goes into the content and the sequence's first command becomes
		// lc, or an lc is inserted when nothing moved (offset -1).
		if(atStart) {
			content.addNode(new PlaceholderNode());
			if(offset >= 0) {
				content.addCommand(sequence.getCommand(0));
				sequence.setCommand(0, CalculatorCommand.lc);
			}
			else {
				sequence.insertCommand(0, CalculatorCommand.lc);
			}
		}
		// The cursor goes to the end of the bracket, and normalizeParen with extension then looks
		// for a match.
		setCurrent(pe);
		pe.selectLast();
		normalizeParen(pe, true);
		refresh();
	}

	/**
	 * Merges the items on either side of the command before the given index.
	 * 
	 * @return
	 *   True if anything was merged.
	 */
	private boolean mergeAtIndex(ExpressionSequence sequence, int index, boolean force) {
		// Index 0 and indexes past the last node give false, since there is no pair; unless force
		// is set, only an lc boundary is merged.
		if(index == 0 || index >= sequence.getChildCount()) {
			return false;
		}
		int previous = index-1;
		Expression left = sequence.getChild(previous);
		Expression right = sequence.getChild(index);
		CalculatorCommand command = sequence.getCommand(previous);
		boolean merged;
		if(command != CalculatorCommand.lc && !force) {
			merged = false;
		}
		else {
			boolean leftEmpty = left instanceof PlaceholderNode;
			// With two non-empty sides, the boundary is set to lc, the cursor moves to the end of
			// the left side if it was elsewhere, and the pair goes on to the number merge below.
			if(!leftEmpty && !(right instanceof PlaceholderNode)) {
				sequence.setCommand(previous, CalculatorCommand.lc);
				if(!left.isActive()) {
					setCurrent(left);
					left.selectLast();
				}
				merged = true;
			}
			else {
				// Drop the empty placeholder
				sequence.removeAt(previous);
				// A placeholder on either side is removed with the boundary, the cursor lands on
				// the survivor (at its start when the left side was dropped, at its end
				// otherwise), and the new pair at the shifted index is checked with force cleared.
				// Example: in a lc placeholder lc b with index 2, the placeholder goes and a and b
				// are compared at index 1.
				sequence.removeNode(leftEmpty ? previous : index);
				Expression remaining = sequence.getChild(previous);
				setCurrent(remaining);
				if(leftEmpty) {
					remaining.selectFirst();
				}
				else {
					remaining.selectLast();
				}
				if(leftEmpty) {
					index--;
				}
				if(index == 0 || index >= sequence.getChildCount()) {
					return true;
				}
				int next = index-1;
				left = sequence.getChild(next);
				right = sequence.getChild(index);
				command = sequence.getCommand(next);
				force = false;
				merged = true;
			}
		}
		// Numbers across lc, or across any boundary when forced, are joined into the left number;
		// a negative right number instead loses its sign and the boundary becomes Yb.
		if(command == CalculatorCommand.lc || force) {
			boolean leftNumber = left instanceof EditableNumber;
			if(leftNumber && right instanceof EditableNumber) {
				setCurrent(left);
				left.selectLast();
				EditableNumber rightNumber = (EditableNumber)right;
				if(rightNumber.getBuffers().isNegative()) {
					rightNumber.removeSign();
					sequence.setCommand(index-1, CalculatorCommand.Yb);
				}
				else {
					sequence.removeNode(index);
					sequence.removeAt(index-1);
					EditableNumber leftEntry = (EditableNumber)left;
					leftEntry.appendFrom(rightNumber.getBuffers(), true);
					// A left number whose buffer base differs from the state's base gets the
					// cursor at its end again.
					if(leftEntry.getBuffers().getBase() != ((CalculationState)state).getNumberBase()) {
						left.selectLast();
					}
				}
				return true;
			}
			// A number before a y node combines with the y node's first child: a negative first
			// child loses its sign and the boundary becomes Yb; another number receives the left
			// digits through appendFrom, and the left number leaves the sequence with its
			// boundary.
			if(leftNumber && right instanceof CommandNode) {
				CommandNode function = (CommandNode)right;
				if(function.getCommand() == CalculatorCommand.y) {
					setCurrent(left);
					left.selectLast();
					if(function.getChildAt(0) instanceof EditableNumber) {
						EditableNumber first = (EditableNumber)function.getChildAt(0);
						if(first.getBuffers().isNegative()) {
							first.removeSign();
							sequence.setCommand(index-1, CalculatorCommand.Yb);
						}
						else {
							setCurrent(first);
							first.selectFirst();
							first.appendFrom(((EditableNumber)left).getBuffers(), true);
							int commandIndex = index-1;
							sequence.removeNode(commandIndex);
							sequence.removeAt(commandIndex);
						}
					}
					else {
						// When the first child is not a number, the left node leaves the sequence
						// and replaces it. merged is true once a y node was handled, the Yb case
						// included.
						int commandIndex = index-1;
						sequence.removeNode(commandIndex);
						sequence.removeAt(commandIndex);
						function.replaceChild(0, left);
						setCurrent(left);
						left.selectLast();
					}
					merged = true;
				}
			}
		}
		return merged;
	}

	/**
	 * Removes an empty placeholder argument next to the cursor from a
	 * command with a variable number of arguments.
	 */
	private boolean tryMergeFraction() {
		// Only for commands with a variable argument count. The empty argument picked is the
		// cursor placeholder itself when it is at offset 0 and not the first argument, else the
		// placeholder just before the cursor node when the cursor is at offset 0.
		Expression current = currentNode();
		int index = current.getIndex();
		if(current.getParent() == null) {
			return false;
		}
		if(!(current.getParent() instanceof CommandNode)) {
			return false;
		}
		CommandNode parent = (CommandNode)current.getParent();
		if(!parent.getCommand().hasVariableArgs()) {
			return false;
		}
		int position = parent.indexOfChild(current);
		Expression kept;
		Expression empty;
		if(position > 0 && current instanceof PlaceholderNode && index == 0) {
			kept = parent.getChildAt(position-1);
			empty = current;
		}
		else {
			kept = null;
			if(position > 0) {
				position--;
				if(parent.getChild(position) instanceof PlaceholderNode && index == 0) {
					empty = parent.getChild(position);
					kept = current;
				}
				else {
					empty = null;
					position = -1;
				}
			}
			else {
				empty = null;
				position = -1;
			}
		}
		if(empty == null) {
			return false;
		}
		// Removal needs at least argCount+2 children, and the empty argument must not be the last
		// one. Example: with argCount 1 at least three children are required.
		if(parent.getChildCount() < parent.getCommand().getArgCount()+2) {
			return false;
		}
		if(empty.isLastInCommand()) {
			return false;
		}
		parent.removeChild(position);
		// The cursor stays at the start of the kept node when it was already there, or goes to the
		// end of the previous argument.
		setCurrent(kept);
		if(kept == current) {
			kept.selectFirst();
		}
		else {
			kept.selectLast();
		}
		return true;
	}

	private boolean trySimplifyEquals(Expression node) {
		Expression parent = node.getParent();
		if(parent != null && parent instanceof CommandNode && ((CommandNode)parent).getCommand() == CalculatorCommand.y) {
			Expression second = parent.getChild(1);
			Expression third = parent.getChild(2);
			// When the cursor sits at the start of an empty second argument of a y node whose
			// third argument is empty too, the y node is replaced by its first argument, cursor at
			// its end.
			if(second.isActive() && second.getIndex() == 0 && second instanceof PlaceholderNode && third instanceof PlaceholderNode) {
				Expression first = parent.getChild(0);
				relinkNode(parent, first);
				setCurrent(first);
				first.selectLast();
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes pairs of trailing placeholders from a command with a
	 * variable number of arguments.
	 */
	private void trimTrailingEmpty() {
		Expression current = currentNode();
		boolean changed = false;
		CommandNode command;
		int start;
		// A placeholder cursor under a command protects the arguments up to its own position; a
		// cursor on the command itself starts from 0.
		if(current instanceof PlaceholderNode) {
			if(current.getParent() == null) {
				return;
			}
			if(!(current.getParent() instanceof CommandNode)) {
				return;
			}
			command = (CommandNode)current.getParent();
			start = command.indexOfChild(current);
		}
		else {
			if(!(current instanceof CommandNode)) {
				return;
			}
			command = (CommandNode)current;
			start = 0;
		}
		if(!command.getCommand().hasVariableArgs()) {
			return;
		}
		// At least max(start, argCount)+1 children stay, and only pairs of trailing placeholders
		// are thinned, so one empty slot remains at the end. Example: argCount 2 with children a,
		// b, ph, ph, ph removes the last two and keeps a, b, ph.
		int max = Math.max(start, command.getCommand().getArgCount());
		int last = command.getChildCount()-1;
		while(last > max && command.getChildAt(last) instanceof PlaceholderNode && command.getChildAt(last-1) instanceof PlaceholderNode) {
			command.removeChild(last);
			last--;
			changed = true;
		}
		// A cursor left on the last argument moves to its start; refresh runs only when something
		// was removed.
		if(current.isLastInCommand()) {
			current.selectFirst();
		}
		if(changed) {
			refresh();
		}
	}

	/**
	 * Moves part of a sequence into a new sequence: from the given index to
	 * the end, or from the start up to the given index.
	 */
	private ExpressionSequence splitSequence(ExpressionSequence sequence, int index, boolean toEnd) {
		int end;
		if(toEnd) {
			end = sequence.getChildCount();
		}
		else {
			end = index;
			index = 0;
		}
		ExpressionSequence result = new ExpressionSequence();
		// Each pass removes at the same index since the rest shift down; commands between moved
		// nodes move with them, while the command joining the moved part to the rest stays in the
		// source. Example: in A c0 B c1 C, toEnd from index 1 moves B c1 C and leaves A with c0;
		// not toEnd with index 2 moves A c0 B and leaves C with c1.
		for(int kk = index; kk < end; ++kk) {
			Expression node = sequence.getNode(index);
			sequence.removeNode(index);
			result.addNode(node);
			if(kk < end-1) {
				result.addCommand(sequence.getCommand(index));
				sequence.removeAt(index);
			}
		}
		return result;
	}

	public void applyFunction(CalculatorCommand command) {
		// A command with argCount -1 is refused by the assertion; with the inverse flag on, the
		// command is mapped and the flag cleared before anything else.
		int argCount = command.getArgCount();
		int otherFocus = 0;
		int focus = 1;
		Assertions.require(argCount != -1);
		beginAction();
		if(((CalculationState)state).isInverse()) {
			command = mapCommand(command);
			((CalculationState)state).clearInverse();
		}
		prepareInput(false, command);
		// A number around the cursor is split with lc and the cursor steps right, so wrapping
		// below sees the start of a node.
		setCommandEnabled(CalculatorCommand.lc, true);
		Expression current = currentNode();
		// wrap: when the command takes arguments and the cursor is at the start of a node, that
		// node fills the wrapIndex slot instead of a fresh placeholder.
		boolean wrap = command.getArgCount() > 0 && current.getIndex() == 0;
		CommandNode function = new CommandNode();
		int count = command.getArgCount();
		// One extra slot is added when the command allows more than argCount arguments, so a
		// variable-argument command starts with a spare placeholder. Example: argCount 1 with a
		// larger maximum builds two children.
		if(count < command.getMaxArgCount()) {
			count++;
		}
		int wrapIndex;
		// wrapIndex is 1 for lC, 2 for MC and 0 otherwise; for lC and MC the wrapped node is also
		// marked valid.
		if(command == CalculatorCommand.lC) {
			current.setValidRecursive(true);
			wrapIndex = 1;
		}
		else if(command == CalculatorCommand.MC) {
			current.setValidRecursive(true);
			wrapIndex = 2;
		}
		else {
			wrapIndex = 0;
		}
		for(int kk = 0; kk < count; ++kk) {
			Expression child;
			if(kk == wrapIndex && wrap) {
				relinkNode(current, function);
				child = current;
			}
			else {
				child = new PlaceholderNode();
			}
			function.insertChild(kk, child);
		}
		// Some commands are rebuilt as others: e becomes dC and Sc becomes xb, each with a new DEC
		// number in front; k becomes xb with a bB command node in front; Yc and PA become aA with
		// a tag and focus 0. A leading child shifts the rest, so focus 1 points at the original
		// first argument.
		if(command == CalculatorCommand.e) {
			command = CalculatorCommand.dC;
			EditableNumber number = new EditableNumber(NBase.DEC);
			number.getBuffers().getMantissa().append("");
			function.insertChild(0, number);
		}
		else if(command == CalculatorCommand.Sc) {
			command = CalculatorCommand.xb;
			EditableNumber number = new EditableNumber(NBase.DEC);
			number.getBuffers().getMantissa().append("");
			function.insertChild(0, number);
		}
		else if(command == CalculatorCommand.k) {
			command = CalculatorCommand.xb;
			CommandNode inner = new CommandNode();
			inner.setCommand(CalculatorCommand.bB);
			function.insertChild(0, inner);
		}
		else if(command == CalculatorCommand.Yc) {
			command = CalculatorCommand.aA;
			function.setTag("");
			focus = 0;
		}
		else if(command == CalculatorCommand.PA) {
			command = CalculatorCommand.aA;
			function.setTag("");
			focus = 0;
		}
		else if(command == CalculatorCommand.lC) {
			function.replaceChild(0, CommandFactory.makeVariable(""));
		}
		else {
			// lC gets a variable as child 0 and keeps focus 1; MC gets a variable as child 3 and
			// focus 2; every other command focuses child 0.
			if(command == CalculatorCommand.MC) {
				function.replaceChild(3, CommandFactory.makeVariable(""));
				otherFocus = 2;
			}
			focus = otherFocus;
		}
		function.setCommand(command);
		// Without wrapping, the function goes in next to the cursor via insertNode; the cursor
		// then starts the focused child, or sits at the function's end when it has no children,
		// stepping right again out of a binary slot.
		if(!wrap) {
			insertNode(function);
		}
		if(function.getChildCount() > 0) {
			Expression child = function.getChildAt(focus);
			setCurrent(child);
			child.selectFirst();
		}
		else {
			setCurrent(function);
			function.selectLast();
			if(isInBinaryOp()) {
				removeEmptyNode();
			}
		}
		refresh();
	}

	public void deleteAtCursor() {
		beginAction();
		// Forward delete: outside TB only the non-TB state is left. Otherwise onRestart steps the
		// cursor right, and only if that moved it to another node or offset does onRefresh delete
		// backwards from the new position.
		if(((CalculationState)state).getEditor().getCommand() != CalculatorCommand.TB) {
			exitEditMode();
			return;
		}
		Expression current = currentNode();
		int index = current.getIndex();
		onRestart();
		if(current != currentNode() || index != current.getIndex()) {
			onRefresh();
		}
	}

	public void insertBinary(CalculatorCommand command) {
		Assertions.require(command.getArgCount() >= 2);
		beginAction();
		Expression left = null;
		// With a last result shown outside TB, Ha and y do not edit: Ha toggles the display
		// between EXACT and DECIMAL, y between MIXED_FRACTION and DECIMAL.
		if(command == CalculatorCommand.Ha && ((CalculationState)state).getEditor().getCommand() != CalculatorCommand.TB
				&& ((CalculationState)state).getLastResult() != null) {
			setFormat(getDisplayMode() != NumberDisplayMode.EXACT ? NumberDisplayMode.EXACT : NumberDisplayMode.DECIMAL, null);
			return;
		}
		if(command == CalculatorCommand.y && ((CalculationState)state).getEditor().getCommand() != CalculatorCommand.TB
				&& ((CalculationState)state).getLastResult() != null) {
			setFormat(getDisplayMode() != NumberDisplayMode.MIXED_FRACTION ? NumberDisplayMode.MIXED_FRACTION : NumberDisplayMode.DECIMAL, null);
			return;
		}
		// allowReplace lets a last result go to evaluateExpression; a number around the cursor is
		// then split with lc and the cursor steps right.
		prepareInput(true, command);
		setCommandEnabled(CalculatorCommand.lc, true);
		Expression current = currentNode();
		int index = current.getIndex();
		// y builds its three-slot node in handleEquals; other binary commands take their operands
		// from across an lc boundary.
		if(command == CalculatorCommand.y) {
			handleEquals();
		}
		else {
			boolean atStart = index == 0;
			Expression parent = current.getParent();
			Expression right = null;
			if(parent != null && parent instanceof ExpressionSequence) {
				ExpressionSequence sequence = (ExpressionSequence)parent;
				int position = sequence.indexOfChild(current);
				// At the start of a node after lc, the left neighbour leaves the sequence as left
				// operand and the cursor node becomes the right; at the end of a node before lc,
				// the right neighbour leaves as right operand and current switches to it, so the
				// command takes its place.
				if(atStart && position > 0 && sequence.getCommand(position-1) == CalculatorCommand.lc) {
					int previous = position-1;
					left = sequence.getNode(previous);
					sequence.removeNode(previous);
					sequence.removeAt(previous);
					right = current;
				}
				else if(!atStart && position < sequence.getChildCount()-1 && sequence.getCommand(position) == CalculatorCommand.lc) {
					right = sequence.getNode(position+1);
					sequence.removeNode(position);
					sequence.removeAt(position);
					left = current;
					current = right;
				}
			}
			CommandNode operand = new CommandNode();
			// The command node replaces current; a missing operand is a placeholder on the far
			// side of the cursor, and the cursor goes to the start of an empty left operand, else
			// the start of the right. Example: 5 lc 6 with the cursor at the end of 5 gives a node
			// over 5 and 6 in 6's slot, cursor at the start of 6.
			relinkNode(current, operand);
			operand.setCommand(command);
			if(left == null) {
				left = atStart ? new PlaceholderNode() : current;
			}
			if(right == null) {
				right = atStart ? current : new PlaceholderNode();
			}
			operand.insertChild(0, left);
			operand.insertChild(1, right);
			Expression selected = left instanceof PlaceholderNode ? left : right;
			setCurrent(selected);
			selected.selectFirst();
		}
		// collapseNode then unwraps a sequence left with one node, as in the example above.
		collapseNode(current);
		refresh();
	}

	public void insertSuffixFunction(CalculatorCommand command) {
		// Requires at least one argument; allowReplace lets a shown result take part, as in
		// insertBinary.
		Assertions.require(command.getArgCount() > 0);
		beginAction();
		prepareInput(true, command);
		CommandNode function;
		Expression operand;
		// At the start of a node, the function is inserted beside it with a placeholder operand
		// that receives the cursor.
		if(currentNode().getIndex() == 0) {
			function = new CommandNode();
			insertNode(function);
			operand = new PlaceholderNode();
			function.insertChild(0, operand);
		}
		else {
			// Otherwise a number is split with za when the cursor is inside it, and the cursor
			// node is replaced by the function and becomes its operand; a bracket operand gives
			// only its content, and the bracket node is dropped.
			setCommandEnabled(CalculatorCommand.za, false);
			operand = currentNode();
			function = new CommandNode();
			relinkNode(operand, function);
			if(operand instanceof BracketNode) {
				BracketNode pe = (BracketNode)operand;
				operand = pe.getChild();
				pe.setChild(null);
			}
			function.insertChild(0, operand);
		}
		// R, M and fA become xb with a second child holding a new number in the current base.
		if(command == CalculatorCommand.R || command == CalculatorCommand.M || command == CalculatorCommand.fA) {
			CalculatorCommand power = CalculatorCommand.xb;
			EditableNumber exponent = new EditableNumber(getBase());
			StringBuffer buffer = exponent.getBuffers().getMantissa();
			if(command == CalculatorCommand.R) {
				buffer.append("");
			}
			else if(command == CalculatorCommand.M) {
				buffer.append("");
			}
			else {
				buffer.append(Assertions.decodeString(""));
			}
			function.insertChild(1, exponent);
			command = power;
		}
		function.setCommand(command);
		// The cursor goes to the start of a placeholder operand, otherwise to the end of the
		// function.
		if(operand instanceof PlaceholderNode) {
			setCurrent(operand);
			operand.selectFirst();
		}
		else {
			setCurrent(function);
			function.selectLast();
		}
		refresh();
	}

	public void applyOperator(CalculatorCommand command) {
		beginAction();
		boolean toggled = false;
		if(command == CalculatorCommand.Yb) {
			Expression current = currentNode();
			if(current != null & current instanceof EditableNumber) {
				EditableNumber number = (EditableNumber)current;
				if(number.isInExponent() && number.getIndex() == 1000) {
					applyEditCommand(CalculatorCommand.ka);
					return;
				}
			}
		}
		// With a last result shown outside TB, J only toggles the display between POLAR and EXACT.
		if(command == CalculatorCommand.J && ((CalculationState)state).getEditor().getCommand() != CalculatorCommand.TB
				&& ((CalculationState)state).getLastResult() != null) {
			setFormat(getDisplayMode() == NumberDisplayMode.POLAR ? NumberDisplayMode.EXACT : NumberDisplayMode.POLAR, null);
			return;
		}
		prepareInput(true, command);
		// If the cursor split a number, the command already sits between the halves and the action
		// ends there.
		if(setCommandEnabled(command, true)) {
			clearState();
			refresh();
			return;
		}
		Expression current = currentNode();
		int index = current.getIndex();
		// The cursor node is wrapped in a one-node sequence when needed so the command can join it
		// to a placeholder.
		if(current.getParent() == null || !(current.getParent() instanceof ExpressionSequence)) {
			ExpressionSequence wrapper = new ExpressionSequence();
			relinkNode(current, wrapper);
			wrapper.insertNode(0, current);
		}
		ExpressionSequence sequence = (ExpressionSequence)current.getParent();
		int position = sequence.indexOfChild(current);
		if(index == 0) {
			// At the start of a node, an lc before it is replaced by the command.
			if(position > 0 && sequence.getCommand(position-1) == CalculatorCommand.lc) {
				sequence.setCommand(position-1, command);
			}
			else if(sequence.getParent() == null && position > 0 && sequence.getCommand(position-1) == command) {
				// Repeating the operator at the top level toggles constant mode
				((CalculationState)state).setNumericOnly(!((CalculationState)state).isNumericOnly());
				// At the top level, repeating the command just before the cursor node toggles
				// numeric-only mode, and clearState is skipped for that case.
				toggled = true;
			}
			else {
				// Otherwise a placeholder goes in front of the cursor node with the command
				// between, and the cursor stays at the start of its node. Example: [A] with the
				// cursor at offset 0 becomes placeholder, command, A.
				sequence.insertNode(position, new PlaceholderNode());
				sequence.insertCommand(position, command);
				setCurrent(current);
				current.selectFirst();
			}
		}
		else if(index == current.getMaxIndex()) {
			// At the end of a node, an lc after it is replaced by the command; otherwise a
			// placeholder follows with the command between, and the cursor moves to it. An offset
			// strictly inside a node that is not a number leaves the tree unchanged.
			if(position < sequence.getChildCount()-1 && sequence.getCommand(position) == CalculatorCommand.lc) {
				sequence.setCommand(position, command);
			}
			else {
				Expression placeholder = new PlaceholderNode();
				sequence.insertNode(position+1, placeholder);
				sequence.insertCommand(position, command);
				setCurrent(placeholder);
				placeholder.selectFirst();
			}
		}
		// clearState runs unless numeric-only mode was toggled.
		if(!toggled) {
			clearState();
		}
		refresh();
	}

	public void evaluate() {
		// A bare placeholder is not evaluated, and in numeric-only mode with a stored command,
		// evaluation repeats the last operation instead.
		if(((CalculationState)state).getEditor().getExpression() instanceof PlaceholderNode) {
			return;
		}
		if(((CalculationState)state).isNumericOnly() && ((CalculationState)state).getLastCommand() != null) {
			repeatLastOperation();
			return;
		}
		// The tree is invalidated and the task restarted on it; the root is then reset and the
		// editor's command set to UA.
		Expression root = ((CalculationState)state).getEditor().getExpression();
		root.invalidateTree();
		commitEditor();
		if(root.getArgument() != null) {
			showError(CalculatorError.I);
		}
		root.resetAll();
		((CalculationState)state).getEditor().setCommand(CalculatorCommand.UA);
		// In numeric-only mode a top-level sequence of at least two nodes stores its last operand,
		// evaluated in DECIMAL, as the last result and the command before it as the last command;
		// anything else clears the state. Example: for 2 c 3, c and the value of 3 are stored.
		if(((CalculationState)state).isNumericOnly()) {
			int count = root.getChildCount();
			if(root instanceof ExpressionSequence && count >= 2) {
				ExpressionSequence sequence = (ExpressionSequence)root;
				Expression last = sequence.getNode(count-1).getArgument();
				if(last != null) {
					Expression operand = new ExpressionProcessor(engine, getBase(), NumberDisplayMode.DECIMAL, getFseMode(), false, isResultValid(), isEditing(),
							FractionEditState.NONE, null, false).evaluateWithoutSimplify(last);
					((CalculationState)state).setLastCommand(sequence.getCommand(count-2));
					((CalculationState)state).setLastResult(operand);
				}
				else {
					clearState();
				}
			}
			else {
				clearState();
			}
		}
		// An enabled task with an invalid root gets refreshState(false) instead of being marked
		// done.
		if(editor.isEnabled() && !root.isValid()) {
			refreshState(false);
			return;
		}
		getEditor().setDone(true);
	}

	/**
	 * Rebuilds the expression from the current result evaluated in DECIMAL, the stored command and
	 * the stored operand; nothing happens without a result. Example: after 2 c 3 whose argument is
	 * 5, the new expression is 5 c 3.
	 */
	private void repeatLastOperation() {
		CalculatorEntry entry = ((CalculationState)state).getEditor();
		Expression last = entry.getExpression().getArgument();
		if(last == null) {
			return;
		}
		if(currentNode() != null) {
			((CalculationState)state).getEditor().getExpression().resetAll();
		}
		Expression operand = new ExpressionProcessor(engine, getBase(), NumberDisplayMode.DECIMAL, getFseMode(), false, isResultValid(), isEditing(), FractionEditState.NONE, null,
				false).evaluateWithoutSimplify(last);
		ExpressionSequence sequence = new ExpressionSequence();
		sequence.addNode(operand);
		sequence.addCommand(((CalculationState)state).getLastCommand());
		sequence.addNode(((CalculationState)state).getLastResult());
		sequence.setValidRecursive(false);
		entry.setExpression(sequence);
		// The editor's command moves from TB to UA; any other command is kept.
		if(((CalculationState)state).getEditor().getCommand() == CalculatorCommand.TB) {
			((CalculationState)state).getEditor().setCommand(CalculatorCommand.UA);
		}
		refresh();
	}

	public void applyEditCommand(CalculatorCommand command) {
		switch(command) {
		case DIGIT_0:
		case DIGIT_1:
		case DIGIT_2:
		case DIGIT_3:
		case DIGIT_4:
		case DIGIT_5:
		case DIGIT_6:
		case DIGIT_7:
		case DIGIT_8:
		case DIGIT_9:
		case DIGIT_A:
		case DIGIT_B:
		case DIGIT_C:
		case DIGIT_D:
		case DIGIT_E:
		case DIGIT_F:
			// Digit keys go to handleChar with their key character, DECIMAL_POINT to isBusy,
			// EXPONENT to onShow, FORMAT to notifyNumberFormat and NEGATE to onSelect; any other
			// command fails.
			handleChar(command.getKeyChar());
			return;
		case DECIMAL_POINT:
			isBusy();
			return;
		case EXPONENT:
			onShow();
			return;
		case FORMAT:
			notifyNumberFormat();
			return;
		case NEGATE:
			onSelect();
			return;
		default:
			Assertions.failWithMessage(Assertions.decodeString(""));
			return;
		}
	}
	
	/**
	 * Dispatches a G group command by its ordinal.
	 */
	@Override
	public void onCommandDone(CalculatorCommand command) {
		// Dispatch is keyed on CalculatorCommand ordinals, so the mapping depends on the enum's
		// declaration order and shifts if constants are added or reordered. Ordinals 124 to 127
		// must belong to BIN, OCT, DEC and HEX, since runCommand fails for any other command;
		// unknown ordinals fail as well.
		switch(command.ordinal()) {
		case 13:
			onRefresh();
			return;
		case 51:
			onSave();
			return;
		case 124:
		case 125:
		case 126:
		case 127:
			runCommand(command);
			return;
		case 1:
			toggleInverse();
			return;
		case 3:
			onUpdate();
			return;
		case 4:
			if(listener != null) {
				if(listener.isFlag()) {
					listener.onDelete();
				}
				else {
					listener.onRefresh();
				}
			}
			((CalculationState)state).setEditing(false);
			return;
		case 5:
			copyResult();
			return;
		case 6:
			loadFromText();
			return;
		case 7:
			onAttach();
			return;
		case 8:
			onRestart();
			return;
		case 9:
			setShowExtras(true);
			return;
		case 10:
			setShowExtras(false);
			return;
		case 11:
			onHide();
			return;
		case 12:
			onPause();
			return;
		case 25:
			evaluate();
			return;
		case 26:
			recalculate(false);
			return;
		case 22:
			loadHistoryEntry();
			return;
		case 23:
			onReset();
			return;
		case 14:
			deleteAtCursor();
			return;
		case 15:
			notifyRefresh();
			return;
		case 87:
			cycleAngleMode();
			return;
		case 88:
			setAngleMode(TrigonometricMode.DEGREE);
			return;
		case 89:
			setAngleMode(TrigonometricMode.RADIAN);
			return;
		case 90:
			setAngleMode(TrigonometricMode.GRADIAN);
			return;
		case 91:
			cycleAngle();
			return;
		case 92:
			onTrigChanged(((CalculationState)state).getAngleMode(), TrigonometricMode.DEGREE);
			return;
		case 93:
			onTrigChanged(((CalculationState)state).getAngleMode(), TrigonometricMode.RADIAN);
			return;
		case 94:
			onTrigChanged(((CalculationState)state).getAngleMode(), TrigonometricMode.GRADIAN);
			return;
		case 16:
			goBack();
			return;
		case 17:
			setFormat(null, NumberFSEMode.NORMAL);
			return;
		case 18:
			setFormat(null, NumberFSEMode.FIX);
			return;
		case 19:
			setFormat(null, NumberFSEMode.SCI);
			return;
		case 20:
			setFormat(null, NumberFSEMode.ENG);
			return;
		case 21:
			setFormat(null, NumberFSEMode.ENG_SYMBOL);
			return;
		case 107:
			clearInput();
			return;
		case 0:
			((CalculationState)state).setEditing(false);
			return;
		case 30:
			applyPendingOp();
			return;
		case 31:
			applyBinaryOp();
			return;
		case 32:
			applyNegation();
			return;
		case 33:
			recallLastAnswer();
			return;
		case 34:
			handleShift1();
			return;
		case 35:
			handleShift2();
			return;
		case 50:
			onDismiss();
			return;
		case 83:
			onClose();
			return;
		case 84:
			onInit();
			return;
		default:
			Assertions.failWithMessage(CalculatorItem.xorDecode(""));
			return;
		}
	}
	
	/**
	 * Dispatches to the appropriate handler method,
	 * based on the command group.
	 */
	@Override
	public void onCommandPending(CalculatorCommand command) {

		// Disallowed commands are dropped without feedback, and clearIfEmptyParen does not run for
		// them.
		if(!isCommandAllowed(command)) {
			return;
		}
		// B goes to applyEditCommand, FUNCTION to applyFunction, POSTFIX to insertSuffixFunction,
		// OPERATOR to insertBinary, PREFIX to applyOperator and G to the ordinal dispatch in
		// onCommandDone.
		switch(command.getGroup()) {		
		case B:
			applyEditCommand(command); 
			break;
		case FUNCTION:
			applyFunction(command); 
			break;
		case POSTFIX:
			insertSuffixFunction(command); 		
			break;
		case OPERATOR:
			insertBinary(command); 
			break;
		case PREFIX:
			applyOperator(command); 
			break;
		case G:
			onCommandDone(command);
			break;
		default:
			Assertions.failWithMessage(
				CalculatorItem.xorDecode("")+command);
			break;
		}
		// After each dispatched command the cursor is stepped off an empty y node at offset 0.
		clearIfEmptyParen();
	}

	/**
	 * Dispatches a command entered while in memory mode.
	 */
	@Override
	public void onCommand(CalculatorCommand command) {
		// Memory-mode keys dispatch by ordinal; for ordinals 36 to 45 the key character minus '0'
		// gives the memory slot, so a key character of '7' addresses slot 7. Unlisted ordinals
		// only call clearOperation.
		switch(command.ordinal()) {
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
			try {
				// A cursor value of 1 stores into the slot and any other value recalls it;
				// clearOperation sits in finally, so it runs even when store or recall throws.
				if(((CalculationState)state).getCursor() == 1) {
					storeMemory(command.getKeyChar()-'0');
				}
				else {
					recallMemory(command.getKeyChar()-'0');
				}
			}
			finally {
				clearOperation();
			}
			return;
		case 1:
			toggleInverse();
			return;
		case 3:
			clearOperation();
			return;
		case 34:
			handleShift1();
			return;
		case 35:
			handleShift2();
			return;
		default:
			clearOperation();
			return;
		}
	}
	
	@Override
	public boolean isInputEmpty() {
		// Always false here; the constructor uses it as the task's enabled flag, so the task
		// starts disabled.
		return false;
	}
	
	@Override
	public boolean isEditing() {
		// Always false here; evaluate and repeatLastOperation pass it to ExpressionProcessor.
		return false;
	}
	
	@Override
	public boolean isResultValid() {
		// Always false here; also passed to ExpressionProcessor by evaluate and
		// repeatLastOperation.
		return false;
	}
	
}
