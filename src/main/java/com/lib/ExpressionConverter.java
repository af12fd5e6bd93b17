/*
 * Turns an expression tree into a tree of display elements, and reuses an earlier display tree
 * where it can. render, buildFromToken and buildText are the entry points. buildNode picks a
 * builder by node type and command; each builder reuses the offered element only when its class
 * matches and otherwise makes a new one, then recurses into the children, handing each one the
 * matching old child view. Every builder applies the shared CalcViewState and links the view and
 * its source both ways through setSource and setUserData. The inNestedScope flag is raised while a
 * fraction's lower part is built, buildPair reads it to choose centering, and render clears it at
 * the start of each pass.
 */
package com.lib;

import android.support.annotation.NonNull;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

public final class ExpressionConverter {

    /**
     * Default base for digit text: renderWithNotation gives it to buffers that have no base, and
     * shows a base label only when a buffer's base differs from it.
     */
    private NBase notation;
    /**
     * One settings object shared by every view this converter builds or reuses, through the view
     * constructors and setTheme, so a setter called between renders takes effect on the next
     * render.
     */
    private CalcViewState settings;
    // Set while the lower part of a fraction-like operator is being built.
    private boolean inNestedScope;
    /**
     * When true, render wraps its output in a TextRowView; buildWrapper then clears the primary
     * text and marks the wrapper as wrapped.
     */
    private boolean compactSpacing;
    /**
     * When true, render also wraps its output, and buildWrapper clears the wrapper's secondary
     * text.
     */
    private boolean lockedMode;
    private static final String EMPTY_TEXT = "";
    private static final String EMPTY_MARKER = "";

    /**
     * Formats a digit buffer into a WrappedLineView. The offered frame is reused only when its
     * class is exactly WrappedLineView, so a subclass or any other element is replaced by a new
     * view.
     */
    @NonNull
    private WrappedLineView buildTextSpan(DigitBuffer mantissa, DisplayElement frameView) {
        WrappedLineView wrapper;
        Class viewClass = WrappedLineView.class;
        Class frameClass = frameView != null ? frameView.getClass() : null;
        if (frameClass != viewClass) {
            wrapper = new WrappedLineView(settings);
        } else {
            wrapper = (WrappedLineView) frameView;
            wrapper.setTheme(settings);
        }
        // The settings' editable flag chooses whether the digits go through NumberFormatter, so
        // setBoldFace decides this for every text span built afterwards.
        renderWithNotation(mantissa, wrapper, notation, settings.isEditable());
        return wrapper;
    }

    public boolean isCompactSpacing() {
        return compactSpacing;
    }

    /**
     * Takes effect on the next render call, which checks this flag before it builds anything.
     */
    public void setCompactSpacing(boolean wrapRequested) {
        this.compactSpacing = wrapRequested;
    }

    public boolean isLockedMode() {
        return lockedMode;
    }

    /**
     * Like compact spacing, this makes render go through buildWrapper; the two flags can be set
     * together and each one applies its own change to the wrapper.
     */
    public void setLockedMode(boolean enforceOneLine) {
        this.lockedMode = enforceOneLine;
    }

    /**
     * Stores the base and fills a new CalcViewState from the arguments: the theme name goes to
     * setText, then the fixed, enabled and selected flags, then the scale.
     */
    public ExpressionConverter(
            NBase notation,
            String themeName,
            boolean statusAppearance,
            boolean localized,
            boolean engaged,
            float fontScale) {
        this.notation = notation;
        settings = new CalcViewState();
        settings.setText(themeName);
        settings.setFixed(statusAppearance);
        settings.setEnabled(localized);
        settings.setSelected(engaged);
        settings.setScale(fontScale);
    }

    /**
     * Stored as the settings' ready flag; when it is set, buildCommandWithArgs builds the index of
     * a root even when isEmptyPlaceholder reports it as empty.
     */
    public void setUnderline(boolean highlighted) {
        settings.setReady(highlighted);
    }

    /**
     * Stored as the settings' editable flag, which buildTextSpan passes to renderWithNotation as
     * formatExponent.
     */
    public void setBoldFace(boolean emphasized) {
        settings.setEditable(emphasized);
    }

    /**
     * Stored as the settings' wrap flag, so every view built or re-themed later sees it.
     */
    public void setSpaced(boolean useFixedTone) {
        settings.setWrap(useFixedTone);
    }

    public void setError(CalculatorError errorHint) {
        settings.setError(errorHint);
    }

    /**
     * True for a number node or a command of level 0; any other node, including a sequence, counts
     * as not blank.
     */
    private boolean isBlank(Expression expression) {
        if (CommandFactory.isNumberNode(expression)) {
            return true;
        }
        if (!CommandFactory.isCommandNode(expression)) {
            return false;
        }

        CommandNode command = (CommandNode) expression;
        return command.getCommand().getLevel() == 0;
    }

    /**
     * True only for a node whose first two children are both blank and whose parent is a FRACTION
     * command whose secondary argument passes isPlainExpression. buildPair uses this to centre a
     * pair that sits inside a fraction.
     */
    private boolean isSimpleTerm(Expression expression) {
        Expression nextNode;

        if (!isBlank(expression.getChild(0))) {
            return false;
        }
        if (!isBlank(expression.getChild(1)))
            return false;

        // A node with no parent fails the command-node test here and gives false.
        nextNode = expression.getParent();
        if (!CommandFactory.isCommandNode(nextNode))
            return false;

        CommandNode next = (CommandNode) nextNode;
        if (next.getCommand() != CalculatorCommand.FRACTION)
            return false;

        // This checks the fraction's secondary argument, not the node itself, so a simple pair is
        // centred only when the other part of the fraction holds no PAIR or TRIPLE.
        Expression argument = CommandFactory.getSecondaryArgument(next);
        return isPlainExpression(argument);
    }

    /**
     * Recursive test for a subtree that holds no PAIR or TRIPLE command at any depth. Number nodes
     * and level-0 commands end the descent with true; any node that is neither a number nor a
     * command gives false. Example: a command with two number children gives true, while the same
     * command with a PAIR as one child gives false at that child.
     */
    private boolean isPlainExpression(Expression expression) {
        if (CommandFactory.isNumberNode(expression)) {
            return true;
        }

        if (!CommandFactory.isCommandNode(expression)) {
            return false;
        }

        CommandNode command = (CommandNode) expression;
        CalculatorCommand code = command.getCommand();
        if (code.getLevel() == 0) {
            return true;
        }

        CalculatorCommand specialCode = command.getCommand();
        int childCount;
        // This is checked before the children are visited, so a PAIR or TRIPLE fails even when all
        // its children are plain.
        if (specialCode == CalculatorCommand.PAIR ||
                specialCode == CalculatorCommand.TRIPLE) {
            return false;
        }
        childCount = command.getChildCount();

        for (int i = 0; i < childCount; i += 1) {
            Expression child = command.getChildAt(i);
            if (!isPlainExpression(child)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Decides whether a root's index may be hidden. It is true in two cases: a number with no
     * argument whose buffer has no suffix and an empty mantissa, or a number whose argument is a
     * number node equal to NumericEngine.TWO. Anything that is not an EditableNumber, or that has
     * neither buffer nor argument, gives false.
     */
    private boolean isEmptyPlaceholder(Expression expression) {
        if (!(expression instanceof EditableNumber)) {
            return false;
        }

        EditableNumber placeholder = (EditableNumber) expression;
        Expression argument = placeholder.getArgument();
        // With no argument, only the text buffer can make the index empty; a suffix alone is
        // enough to keep it visible.
        if (argument == null) {
            DigitBuffer buffers = placeholder.getBuffers();
            if (buffers == null) {
                return false;
            }
            if (buffers.hasSuffix()) {
                return false;
            }
            return buffers.getMantissa().toString().equals("");
        }

        boolean isTwoValue = false;
        // compareTo is used instead of equals so that numbers of equal value but different form
        // still match.
        if (CommandFactory.isNumberNode(argument)) {
            isTwoValue = CommandFactory.getNumberValue(argument).compareTo(NumericEngine.TWO) == 0;
        }

        return isTwoValue;
    }

    /**
     * Builds the FractionNode shared by six commands. FRACTION and LABELED_FRACTION put the
     * secondary argument on top; TEXT_FRACTION and MARKED_TEXT_FRACTION put child 0 on top;
     * SYMBOL_FRACTION and ALT_SYMBOL_FRACTION put a command glyph on top. The lower part comes
     * from the primary argument, a fixed text span, or child 0, in the same groups.
     */
    @NonNull
    private FractionNode buildOperator(CommandNode sourceNode, DisplayElement displayLeaf) {
        FractionNode node;
        Class viewClass = FractionNode.class;
        Class nodeClass = displayLeaf != null ? displayLeaf.getClass() : null;
        // The exact-class comparison is used, so only a view built earlier as a FractionNode is
        // reused.
        if (nodeClass != viewClass) {
            node = new FractionNode(settings);
        } else {
            node = (FractionNode) displayLeaf;
            node.setTheme(settings);
        }
        CalculatorCommand command = sourceNode.getCommand();
        DisplayElement primaryDisplay;
        // For the two symbol commands the upper part is always a new CommandTextView of the
        // command itself, so any old numerator view is dropped.
        if (command != CalculatorCommand.SYMBOL_FRACTION &&
                command != CalculatorCommand.ALT_SYMBOL_FRACTION) {
            if (command == CalculatorCommand.TEXT_FRACTION ||
                    command == CalculatorCommand.MARKED_TEXT_FRACTION) {
                primaryDisplay = buildNode(sourceNode.getChild(0), node.getNumerator());
            } else {
                primaryDisplay = buildNode(CommandFactory.getSecondaryArgument(sourceNode), node.getNumerator());
            }
        } else {
            CommandTextView textView = new CommandTextView(settings);
            textView.setCommand(command);
            primaryDisplay = textView;
        }
        node.setNumerator(primaryDisplay);
        // The old value is saved and restored rather than set to false, so a fraction nested
        // inside another fraction's lower part still leaves the outer flag raised when it returns.
        boolean originalState = inNestedScope;
        inNestedScope = true;

        DisplayElement secondaryDisplay;
        // The three text variants build their lower part with a null frame, so these spans are new
        // on every render and none is reused. Their null base is filled in with the converter's
        // notation by renderWithNotation.
        if (command == CalculatorCommand.LABELED_FRACTION) {
            secondaryDisplay = buildTextSpan(new DigitBuffer(Formatter.decode(""), "", null), null);
        } else if (command == CalculatorCommand.TEXT_FRACTION) {
            secondaryDisplay = buildTextSpan(new DigitBuffer("", "", null), null);
        } else if (command == CalculatorCommand.MARKED_TEXT_FRACTION) {
            secondaryDisplay = buildTextSpan(new DigitBuffer("", "", null), null);
        } else if (command != CalculatorCommand.SYMBOL_FRACTION &&
                command != CalculatorCommand.ALT_SYMBOL_FRACTION) {
            // Only FRACTION reaches this branch, because buildNode sends just these six commands
            // here.
            secondaryDisplay = buildNode(CommandFactory.getPrimaryArgument(sourceNode), node.getDenominator());
        } else {
            // For the symbol commands child 0 goes below the glyph, the reverse of the text
            // variants, which show child 0 on top.
            secondaryDisplay = buildNode(sourceNode.getChildAt(0), node.getDenominator());
        }
        node.setDenominator(secondaryDisplay);

        // Restored before the links are set, so nothing after this point sees the raised flag.
        inNestedScope = originalState;
        node.setSource(sourceNode);
        sourceNode.setUserData(node);
        return node;
    }

    /**
     * Builds a two-part stacked view for PAIR from children 0 and 1, each rebuilt from the
     * matching old view.
     */
    @NonNull
    private FractionNode3 buildPair(CommandNode sourceNode, DisplayElement displayLeaf) {
        FractionNode3 node;
        Class viewClass = FractionNode3.class;
        Class nodeClass = displayLeaf != null ? displayLeaf.getClass() : null;
        if (nodeClass != viewClass) {
            node = new FractionNode3(settings);
        } else {
            node = (FractionNode3) displayLeaf;
            node.setTheme(settings);
        }
        Expression numeratorSource = sourceNode.getChild(0);
        DisplayElement numeratorNode = node.getNumerator();
        DisplayElement numeratorView = buildNode(numeratorSource, numeratorNode);
        node.setNumerator(numeratorView);
        numeratorSource = sourceNode.getChild(1);
        numeratorNode = node.getDenominator();
        numeratorView = buildNode(numeratorSource, numeratorNode);
        node.setDenominator(numeratorView);
        // Centred only inside a fraction's lower part (inNestedScope), for a non-empty command
        // that isSimpleTerm accepts; any other case resets the flag to false on a reused view.
        boolean isFlagSe = inNestedScope && !sourceNode.isEmptyCommand() && isSimpleTerm(sourceNode);
        node.setCentered(isFlagSe);
        node.setSource(sourceNode);
        sourceNode.setUserData(node);
        return node;
    }

    /**
     * Builds a SquareRootNode for SQUARE_ROOT, FIXED_ROOT and NTH_ROOT. The radicand always goes
     * into the main child; the index slot is empty, a fresh empty DEC text span, or the built
     * primary argument. startIndex records how many children are kept before the trailing ones are
     * removed.
     */
    @NonNull
    private RowBox buildCommandWithArgs(CommandNode commandNode, DisplayElement displayLeaf) {
        SquareRootNode node;
        // Uses instanceof rather than an exact class match, so a subclass of SquareRootNode is
        // reused here too.
        if (displayLeaf != null && displayLeaf instanceof SquareRootNode) {
            node = (SquareRootNode) displayLeaf;
            node.setTheme(settings);
        } else {
            node = new SquareRootNode(settings);
        }
        CalculatorCommand command = commandNode.getCommand();
        node.setCommand(command);

        int startIndex;
        DisplayElement childView;
        DisplayElement mainNode;
        // A plain square root has no index, so it keeps only one child.
        if (command == CalculatorCommand.SQUARE_ROOT) {
            Expression child0 = commandNode.getChildAt(0);
            DisplayElement mainChild = node.getLastChild();
            mainNode = buildNode(child0, mainChild);
            // Clearing the index before the radicand is set means a view reused from an n-th root
            // drops its old index.
            node.setChild(null);
            node.setMainChild(mainNode);
            startIndex = 1;
        } else if (command == CalculatorCommand.FIXED_ROOT) {
            Expression child0 = commandNode.getChildAt(0);
            DisplayElement mainChild = node.getLastChild();
            mainNode = buildNode(child0, mainChild);
            node.setMainChild(mainNode);
            // Always built with a null frame and a DEC base, so the index of a fixed root is a new
            // view on each render.
            DigitBuffer upperSlot = new DigitBuffer("", "", NBase.DEC);
            DisplayElement textSpan = buildTextSpan(upperSlot, null);
            node.setChild(textSpan);
            startIndex = 2;
        } else {
            // For NTH_ROOT the radicand is the secondary argument and the index is the primary
            // argument.
            Expression child0 = CommandFactory.getSecondaryArgument(commandNode);
            DisplayElement mainChild = node.getLastChild();
            mainNode = buildNode(child0, mainChild);
            node.setMainChild(mainNode);
            Expression subChild0 = CommandFactory.getPrimaryArgument(commandNode);

            childView = node.getFirstChild();
            // When the ready flag is set, the index is built even if it is empty or equal to two.
            boolean placeholderSignal = settings.isReady();

            // An empty or default index is left out unless the settings ask for it
            if (!placeholderSignal && isEmptyPlaceholder(subChild0)) {
                node.setChild(null);
                startIndex = 1;
            } else {
                DisplayElement placeholderNode = buildNode(subChild0, childView);
                node.setChild(placeholderNode);
                startIndex = 2;
            }
        }

        // Removes the children past startIndex by removing at startIndex over and over, because
        // each removal shifts the later children down. Example: childCount 4 and startIndex 2 give
        // two passes, each removing index 2, which leaves children 0 and 1.
        int limit = node.childCount();
        int index = startIndex;
        while (index < limit) {
            index += 1;
            node.removeChild(startIndex);
        }
        node.setSource(commandNode);
        commandNode.setUserData(node);
        return node;
    }

    /**
     * Builds a Fraction view for QUAD from exactly four children in this order: child 0 is the
     * denominator, child 1 the numerator, child 2 the base and child 3 the exponent.
     */
    @NonNull
    private DisplayElement buildQuad(CommandNode commandNode, DisplayElement displayLeaf) {
        Fraction node;
        Class viewClass = Fraction.class;
        Class nodeClass = displayLeaf != null ? displayLeaf.getClass() : null;
        if (nodeClass != viewClass) {
            node = new Fraction(settings);
        } else {
            node = (Fraction) displayLeaf;
            node.setTheme(settings);
        }
        Expression child0Node = commandNode.getChild(0);
        DisplayElement denView = node.getDenominator();
        DisplayElement denominatorView = buildNode(child0Node, denView);
        node.setDenominator(denominatorView);
        child0Node = commandNode.getChild(1);
        denView = node.getNumerator();
        denominatorView = buildNode(child0Node, denView);
        node.setNumerator(denominatorView);
        child0Node = commandNode.getChild(2);
        denView = node.getBase();
        denominatorView = buildNode(child0Node, denView);
        node.setBase(denominatorView);
        child0Node = commandNode.getChild(3);
        denView = node.getExponent();

        denominatorView = buildNode(child0Node, denView);
        node.setExponent(denominatorView);
        node.setSource(commandNode);
        commandNode.setUserData(node);
        return node;
    }

    /**
     * Wraps the built content in a TextRowView. When the offered element is already a TextRowView,
     * its side view is the reuse candidate for the content. Otherwise the offered element itself
     * is the candidate, so a plain earlier render can still be reused inside a new wrapper.
     */
    @NonNull
    private DisplayElement buildWrapper(Expression source, DisplayElement displayLeaf) {
        TextRowView wrapper;
        DisplayElement sideNode;
        Class viewClass = TextRowView.class;
        Class displayClass = displayLeaf == null ? null : displayLeaf.getClass();
        if (displayClass != viewClass) {
            wrapper = new TextRowView(settings);
            sideNode = displayLeaf;
        } else {
            wrapper = (TextRowView) displayLeaf;
            sideNode = wrapper.getSideView();
            wrapper.setTheme(settings);
        }
        wrapper.setSideView(buildNode(source, sideNode));
        // Both flags are applied only when set, and nothing here resets them, so a reused wrapper
        // keeps changes from an earlier pass.
        if (isCompactSpacing()) {
            wrapper.setPrimaryText("");
            wrapper.setWrapped(true);
        }
        if (isLockedMode()) {
            wrapper.setSecondaryText("");
        }

        return wrapper;
    }

    /**
     * Builds an EquationNode for EQUATION, with children 0, 1 and 2 as its upper, inner and result
     * parts.
     */
    @NonNull
    private DisplayElement buildTriplet(CommandNode sourceNode, DisplayElement displayLeaf) {
        Class viewClass = EquationNode.class;
        Class nodeClass;
        if (displayLeaf != null) {
            nodeClass = displayLeaf.getClass();
        } else {
            nodeClass = null;
        }
        EquationNode node;
        if (nodeClass != viewClass) {
            node = new EquationNode(settings);
        } else {
            node = (EquationNode) displayLeaf;
            node.setTheme(settings);
        }
        Expression child0 = sourceNode.getChild(0);
        DisplayElement upperNode = node.getUpper();
        node.setUpper(buildNode(child0, upperNode));
        child0 = sourceNode.getChild(1);
        upperNode = node.getInner();
        node.setInner(buildNode(child0, upperNode));
        child0 = sourceNode.getChild(2);

        upperNode = node.getResult();
        node.setResult(buildNode(child0, upperNode));
        node.setSource(sourceNode);
        sourceNode.setUserData(node);
        return node;
    }

    /**
     * Builds a LayoutSpacer around a BracketNode's single child and copies the node's negated and
     * enabled flags. It uses instanceof, so it may reuse a spacer that buildFlagged made earlier.
     */
    @NonNull
    private DisplayElement buildIndexed(BracketNode sourceNode, DisplayElement displayLeaf) {
        LayoutSpacer node;
        if (displayLeaf != null && displayLeaf instanceof LayoutSpacer) {
            node = (LayoutSpacer) displayLeaf;
            node.setTheme(settings);
        } else {
            node = new LayoutSpacer(settings);
        }
        node.setNegated(sourceNode.getNegated());
        node.setEnabled(sourceNode.getEnabled());
        DisplayElement displayRow = buildNode(sourceNode.getChild(), node.getContent());
        node.setContent(displayRow);
        node.setSource(sourceNode);
        sourceNode.setUserData(node);
        return node;
    }

    /**
     * Builds a FractionNode2 for STACKED_PAIR; it records the command and takes children 0 and 1
     * as numerator and denominator.
     */
    @NonNull
    private DisplayElement buildFraction(CommandNode commandNode, DisplayElement displayLeaf) {
        FractionNode2 node;
        Class viewClass = FractionNode2.class;
        Class nodeClass = displayLeaf != null ? displayLeaf.getClass() : null;
        Expression source;
        DisplayElement existing;
        DisplayElement result;
        if (nodeClass != viewClass) {
            node = new FractionNode2(settings);
        } else {
            node = (FractionNode2) displayLeaf;
            node.setTheme(settings);
        }
        CalculatorCommand command = commandNode.getCommand();
        node.setCommand(command);
        source = commandNode.getChildAt(0);
        existing = node.getNumerator();
        result = buildNode(source, existing);
        node.setNumerator(result);
        source = commandNode.getChildAt(1);
        existing = node.getDenominator();
        result = buildNode(source, existing);
        node.setDenominator(result);
        node.setSource(commandNode);
        commandNode.setUserData(node);
        return node;
    }

    /**
     * Builds an OperatorNode for every command in the UNARY group that earlier branches did not
     * catch; it always marks the node as flagged.
     */
    @NonNull
    private OperatorNode buildUnary(CommandNode commandNode, DisplayElement displayLeaf) {
        Class viewClass;
        OperatorNode node;
        // A unary command must have exactly one child, which becomes the operator's only child
        // view.
        Assertions.check(commandNode.getChildCount() == 1);
        if (displayLeaf != null) {
            viewClass = displayLeaf.getClass();
        } else {
            viewClass = null;
        }
        if (viewClass != OperatorNode.class) {
            node = new OperatorNode(settings);
        } else {
            node = (OperatorNode) displayLeaf;
            node.setTheme(settings);
        }
        CalculatorCommand command = commandNode.getCommand();
        node.setCommand(command);
        node.setFlagged(true);
        Expression source = commandNode.getChildAt(0);
        DisplayElement existing = node.getChild();
        DisplayElement result = buildNode(source, existing);
        node.setChild(result);
        node.setSource(commandNode);
        commandNode.setUserData(node);
        return node;
    }

    /**
     * Builds an empty LayoutBox for a PlaceholderNode; no children are built or kept.
     */
    @NonNull
    private LayoutBox buildBox(PlaceholderNode sourceNode, DisplayElement displayLeaf) {
        LayoutBox node;
        Class viewClass = LayoutBox.class;
        Class nodeClass = displayLeaf != null ? displayLeaf.getClass() : null;
        if (nodeClass != viewClass) {
            node = new LayoutBox(settings);
        } else {
            node = (LayoutBox) displayLeaf;
            node.setTheme(settings);
        }
        node.setSource(sourceNode);
        sourceNode.setUserData(node);
        return node;
    }

    /**
     * Shows an EditableNumber's buffers as a text span and links the span and the number both
     * ways.
     */
    @NonNull
    private WrappedLineView buildTextNode(EditableNumber placeholder, DisplayElement frameView) {
        WrappedLineView wrapper = buildTextSpan(placeholder.getBuffers(), frameView);
        wrapper.setSource(placeholder);
        placeholder.setUserData(wrapper);
        return wrapper;
    }

    /**
     * Builds the view for a command with no children, showing the command and the node's tag text.
     */
    @NonNull
    private CommandTextView buildLeaf(CommandNode sourceNode, DisplayElement displayLeaf) {
        CommandTextView node;
        Class viewClass = CommandTextView.class;
        Class nodeClass = displayLeaf != null ? displayLeaf.getClass() : null;
        if (nodeClass != viewClass) {
            node = new CommandTextView(settings);
        } else {
            node = (CommandTextView) displayLeaf;
            node.setTheme(settings);
        }
        CalculatorCommand command = sourceNode.getCommand();
        node.setCommand(command);
        node.setExpression(sourceNode.getTag());
        node.setSource(sourceNode);
        sourceNode.setUserData(node);
        return node;
    }

    /**
     * Public entry for formatting a digit buffer outside any expression tree; it follows the same
     * reuse and base-label rules as the inner text spans.
     */
    public DisplayElement buildText(DigitBuffer mantissa, DisplayElement currentView) {
        DisplayElement display = buildTextSpan(mantissa, currentView);
        return display;
    }

    /**
     * Main dispatch. The order matters: a null node gives null; the four non-command node types
     * are tested next; a command with no children becomes a leaf before any command-specific
     * branch, so even a FRACTION with no children is shown as plain text. The named commands
     * follow, then the UNARY group, and every remaining command falls through to the generic row
     * builder.
     */
    private DisplayElement buildNode(Expression node, DisplayElement displayLeaf) {
        if (node == null) {
            return null;
        }
        DisplayElement displayRow;
        if (node instanceof EditableNumber) {
            EditableNumber num = (EditableNumber) node;
            DisplayElement textView = buildTextNode(num, displayLeaf);
            return textView;
        }
        if (node instanceof PlaceholderNode) {
            PlaceholderNode placeholder = (PlaceholderNode) node;
            DisplayElement boxView = buildBox(placeholder, displayLeaf);
            return boxView;
        }
        if (node instanceof ExpressionSequence) {
            ExpressionSequence row = (ExpressionSequence) node;
            displayRow = buildSequence(row, displayLeaf);
            return displayRow;
        }
        if (node instanceof BracketNode) {
            BracketNode index = (BracketNode) node;
            DisplayElement indexView = buildIndexed(index, displayLeaf);
            return indexView;
        }
        // An unknown node type produces no new view; the offered element is returned as it is,
        // which may be null.
        if (!(node instanceof CommandNode)) {
            return displayLeaf;
        }
        CommandNode command_node = (CommandNode) node;
        CalculatorCommand command = command_node.getCommand();
        int child_count = command_node.getChildCount();
        // This check comes before every command-specific builder, so those builders only see
        // commands that have children.
        if (child_count == 0) {
            return buildLeaf(command_node, displayLeaf);
        }
        CalculatorCommand root_c = CalculatorCommand.SQUARE_ROOT;
        CalculatorCommand code = command;
        if (code == root_c || code == CalculatorCommand.FIXED_ROOT
                || code == CalculatorCommand.NTH_ROOT) {
            DisplayElement commandWithArgs = buildCommandWithArgs(command_node, displayLeaf);
            return commandWithArgs;
        }
        CalculatorCommand pattern_c = CalculatorCommand.LABELED_FRACTION;
        code = command;
        if (code == pattern_c || code == CalculatorCommand.TEXT_FRACTION
                || code == CalculatorCommand.MARKED_TEXT_FRACTION || code == CalculatorCommand.FRACTION
                || code == CalculatorCommand.SYMBOL_FRACTION || code == CalculatorCommand.ALT_SYMBOL_FRACTION) {
            DisplayElement operator = buildOperator(command_node, displayLeaf);
            return operator;
        }
        CalculatorCommand fraction_c = CalculatorCommand.STACKED_PAIR;
        code = command;
        if (code == fraction_c) {
            DisplayElement fraction = buildFraction(command_node, displayLeaf);
            return fraction;
        }
        CalculatorCommand framed_c = CalculatorCommand.FRAMED;
        code = command;
        if (code == framed_c) {
            DisplayElement framed = buildFlagged(command_node, displayLeaf);
            return framed;
        }
        CalculatorCommand pair_c = CalculatorCommand.PAIR;
        code = command;
        if (code == pair_c) {
            DisplayElement pair = buildPair(command_node, displayLeaf);
            return pair;
        }
        CalculatorCommand triple_c = CalculatorCommand.TRIPLE;
        code = command;
        if (code == triple_c) {
            DisplayElement triple = buildTriple(command_node, displayLeaf);
            return triple;
        }
        CalculatorCommand triplet_c = CalculatorCommand.EQUATION;
        code = command;
        if (code == triplet_c) {
            DisplayElement triplet = buildTriplet(command_node, displayLeaf);
            return triplet;
        }
        CalculatorCommand quad_c = CalculatorCommand.QUAD;
        code = command;
        if (code == quad_c) {
            DisplayElement quad = buildQuad(command_node, displayLeaf);
            return quad;
        }
        // Only commands not matched by name above reach the group test.
        CommandGroup group = command.getGroup();
        if (group == CommandGroup.UNARY) {
            DisplayElement unary = buildUnary(command_node, displayLeaf);
            return unary;
        }
        // The generic builder handles any number of children, so it is the fallback for every
        // other command.
        displayRow = buildCommandNode(command_node, displayLeaf);
        return displayRow;
    }

    /**
     * Builds an ExpressionText for TRIPLE, with children 0, 1 and 2 as its upper, middle and lower
     * parts.
     */
    @NonNull
    private DisplayElement buildTriple(CommandNode sourceNode, DisplayElement displayLeaf) {
        ExpressionText node;
        Class nodeClass = displayLeaf != null ? displayLeaf.getClass() : null;
        if (nodeClass != ExpressionText.class) {
            node = new ExpressionText(settings);
        } else {
            node = (ExpressionText) displayLeaf;
            node.setTheme(settings);
        }
        Expression source = sourceNode.getChild(0);
        DisplayElement result = buildNode(source, node.getUpper());
        node.setUpper(result);
        source = sourceNode.getChild(1);
        result = buildNode(source, node.getMiddle());
        node.setMiddle(result);
        source = sourceNode.getChild(2);
        result = buildNode(source, node.getLower());
        node.setLower(result);
        node.setSource(sourceNode);
        sourceNode.setUserData(node);
        return node;
    }

    /**
     * Puts a buffer's digits into a text view and adds a base label when the buffer's base differs
     * from the given notation. Example: with notation DEC, a buffer whose base is HEX gets a label
     * ending in "HEX" and is right-aligned; a buffer with no base takes DEC and gets no label.
     */
    public static void renderWithNotation(DigitBuffer mantissa, WrappedLineView wrapperView, NBase notation, boolean formatExponent) {
        // Works on a new DigitBuffer built from the input, so setting the base and formatting
        // change that new buffer rather than the caller's object.
        DigitBuffer mantissa2 = new DigitBuffer(mantissa);
        if (mantissa2.getBase() == null) {
            mantissa2.setBase(notation);
        }
        // Formatting uses NORMAL mode with all four boolean options false; it runs only when the
        // caller asks for it, which buildTextSpan ties to the settings' editable flag.
        if (formatExponent) {
            try {
                NumberFormatter.getInstance().formatResultDisplay(mantissa2, NumberFSEMode.NORMAL, false, false, false, false);

            } catch (StringIndexOutOfBoundsException err) {
                // A string index error during formatting is rethrown as an Error whose message
                // carries the buffer's text, which makes the failing input visible.
                throw new Error(new StringBuilder().insert(0, DigitBuffer.xorDecode((Object) "")).append(mantissa)
                        .toString(), err);
            }

        }
        wrapperView.setTextModel(mantissa2);
        // Compared after the default base has been filled in, so only a buffer that carried its
        // own base can differ here.
        if (notation != mantissa2.getBase()) {
            String base = mantissa2.getBase().name();
            wrapperView.setLabel(new StringBuilder().insert(0, Formatter.decode("")).append(base).toString());
            wrapperView.setRightAligned(true);
            return;
        }
        wrapperView.setLabel(null);
        wrapperView.setRightAligned(false);
    }

    /**
     * Builds an ExpressionLayout with one child per entry and one slot per command between
     * entries, reusing the old children by position. The final assertion checks the rule that a
     * layout always has one more child than slots.
     */
    @NonNull
    private DisplayElement buildSequence(ExpressionSequence sequence, DisplayElement frameView) {
        if (frameView != null && frameView.getClass() == ExpressionLayout.class) {
            frameView.setTheme(settings);
        } else {
            frameView = new ExpressionLayout(settings);
        }
        ExpressionLayout layout = (ExpressionLayout) frameView;
        // entryCount is one more than the number of commands. Entries beyond the sequence's nodes
        // are filled with a new EditableNumber that has a HEX base and fixed mantissa text, so
        // every slot still sits between two children.
        int entryCount = sequence.commandCount() + 1;
        int nodeCount = sequence.getChildCount();
        int childCount = layout.childCount();

        for (int i = 0; i < entryCount; i += 1) {
            Expression child;
            if (i < nodeCount) {
                child = sequence.getNode(i);
            } else {
                EditableNumber placeholder = new EditableNumber(new DigitBuffer());
                placeholder.getBuffers().getMantissa().append(DigitBuffer.xorDecode((Object) ""));
                placeholder.getBuffers().setBase(NBase.HEX);
                child = placeholder;
            }

            // Positions the old layout already has are rebuilt in place; later positions get new
            // views built from a null frame.
            if (i < childCount) {
                DisplayElement existing = layout.getChild(i);
                DisplayElement childView = buildNode(child, existing);
                layout.setChild(i, childView);
            } else {
                DisplayElement childView = buildNode(child, null);
                layout.addChild(i, childView);
            }

            // A slot follows every entry except the last. Old layouts have childCount - 1 slots,
            // so slots below that index are replaced and the rest are added.
            if (i < entryCount - 1) {
                if (i < childCount - 1) {
                    layout.setSlot(i, sequence.getCommand(i));
                } else {
                    layout.addSlot(i, sequence.getCommand(i));
                }
            }
        }

        // Trims surplus old children together with the slot before each one, removing at the same
        // index each time because the later items shift down. Example: 4 entries and 6 old
        // children give two passes, each removing child 4 and slot 3.
        int index = entryCount;
        while (index < childCount) {
            layout.removeChild(entryCount);
            index += 1;
            layout.removeSlot(entryCount - 1);
        }
        layout.setSource(sequence);
        sequence.setUserData(layout);
        // The check runs after the trim, so a mismatch means the slot and child updates above got
        // out of step.
        int childTotal = layout.childCount();
        int slotTotal = layout.getSlotCount() + 1;
        boolean consistent = childTotal == slotTotal;

        Assertions.check(consistent);
        return layout;
    }

    /**
     * Fallback builder: a RowBox that shows the command, its tag, and one child view per source
     * child. Old children are rebuilt in place by index, missing ones are appended, and extra ones
     * are removed.
     */
    @NonNull
    private RowBox buildCommandNode(CommandNode commandNode, DisplayElement displayLeaf) {
        RowBox node;
        Class viewClass = RowBox.class;
        Class nodeClass;
        if (displayLeaf != null) {
            nodeClass = displayLeaf.getClass();
        } else {
            nodeClass = null;
        }
        if (nodeClass != viewClass) {
            node = new RowBox(settings);
        } else {
            node = (RowBox) displayLeaf;
            node.setTheme(settings);
        }

        CalculatorCommand code = commandNode.getCommand();
        node.setCommand(code);
        node.setText(commandNode.getTag());
        int childCount = commandNode.getChildCount();
        int existingChildren = node.childCount();
        int i = 0;
        // Example: 3 source children and 1 old child rebuild index 0 in place and add new views at
        // 1 and 2.
        while (i < childCount) {
            if (i < existingChildren) {
                int index = i;
                Expression sourceChild = commandNode.getChildAt(index);
                DisplayElement existingChild = node.getChild(index);
                DisplayElement renderedChild = buildNode(sourceChild, existingChild);
                node.setChild(index, renderedChild);
            } else {
                Expression source = commandNode.getChildAt(i);
                DisplayElement childNode = null;
                DisplayElement childView = buildNode(source, childNode);
                node.addChild(i, childView);
            }

            i += 1;
        }
        // Removes at the fixed index childCount so that each pass takes the next surplus child.
        // Example: 2 source children and 4 old ones remove index 2 twice.
        i = childCount;
        while (i < existingChildren) {
            i += 1;
            node.removeChild(childCount);
        }
        node.setSource(commandNode);
        commandNode.setUserData(node);
        return node;
    }

    /**
     * Builds a LayoutSpacer for FRAMED around child 0, with its enabled, negated and marked flags
     * all set to true.
     */
    @NonNull
    private LayoutSpacer buildFlagged(CommandNode commandNode, DisplayElement displayLeaf) {
        LayoutSpacer node;
        Class viewClass = LayoutSpacer.class;
        Class nodeClass = displayLeaf != null ? displayLeaf.getClass() : null;
        if (nodeClass != viewClass) {
            node = new LayoutSpacer(settings);
        } else {
            node = (LayoutSpacer) displayLeaf;
            node.setTheme(settings);
        }
        node.setEnabled(true);
        node.setNegated(true);
        node.setMarked(true);

        Expression child = commandNode.getChildAt(0);
        DisplayElement existing = node.getContent();
        DisplayElement result = buildNode(child, existing);
        node.setContent(result);
        node.setSource(commandNode);
        commandNode.setUserData(node);
        return node;
    }

    /**
     * Makes a new text view that shows only the given label, with its secondary part hidden; no
     * digit model is set and no earlier view is reused.
     */
    public DisplayElement buildTextLiteral(String content) {
        WrappedLineView textView = new WrappedLineView(settings);
        textView.setLabel(content);
        textView.setSecondaryVisible(false);
        return textView;
    }

    /**
     * Builds the display for one calculator entry. A null entry gives an empty text span in the
     * converter's base. An entry that carries a command other than NO_OPERATION is shown as a
     * layout that ends with that command in a new slot and an empty last child. Any failure is
     * rethrown as an Error that names the entry.
     */
    public DisplayElement buildFromToken(CalculatorEntry entry, DisplayElement formula) {
        // The offered element is still passed on here, so a reusable WrappedLineView keeps its
        // place.
        if (entry == null) {
            DigitBuffer empty = new DigitBuffer("", "", notation);
            WrappedLineView placeholder = buildTextSpan(empty, formula);
            return placeholder;
        }
        try {
            CalculatorCommand code = entry.getCommand();
            // A lone chained value is unwrapped so it can be rebuilt in place
            if (code == CalculatorCommand.NO_OPERATION && formula instanceof ExpressionLayout) {
                ExpressionLayout limitedExpression = (ExpressionLayout) formula;
                // The test requires exactly two children joined by a single CHAIN slot; any other
                // shape is passed to buildNode as it is.
                if (limitedExpression.childCount() == 2 && limitedExpression.getSlotCount() == 1
                        && limitedExpression.getSlot(0) == CalculatorCommand.CHAIN) {
                    formula = limitedExpression.getChild(0);
                    // The child is detached from its old layout before buildNode may reuse it as a
                    // root.
                    formula.setParent(null);
                }
            }

            DisplayElement result = buildNode(entry.getExpression(), formula);
            // NO_OPERATION adds nothing, so the built result is returned as it is.
            if (code != CalculatorCommand.NO_OPERATION) {
                ExpressionLayout sequenceView;
                if (result instanceof ExpressionLayout) {
                    sequenceView = (ExpressionLayout) result;
                    result = sequenceView;
                } else {
                    sequenceView = new ExpressionLayout(settings);
                    sequenceView.addChild(0, result);
                    result.setParent(sequenceView);
                    result = sequenceView;
                }

                // Example: a layout with 2 children and 1 slot gets the command as slot 1 and a
                // null child at index 2, which keeps the children-equals-slots-plus-one rule.
                int slotCount = sequenceView.getSlotCount();
                sequenceView.addSlot(slotCount, code);
                sequenceView.addChild(slotCount + 1, null);
            }

            return result;
        } catch (Throwable e) {
            throw new Error(new StringBuilder()
                    .insert(0, Formatter.decode(""))
                    .append(entry).toString(), e);
        }
    }

    /**
     * Top-level entry. It resets the nesting flag and then either builds through buildWrapper,
     * when either spacing flag is set, or builds directly into the offered frame.
     */
    public DisplayElement render(Expression source, DisplayElement frameView) {
        // Reset here so that a fraction left half-built by an earlier pass cannot leave later
        // pairs centred.
        inNestedScope = false;
        DisplayElement sideNode = null;
        boolean shouldWrap = isCompactSpacing() || isLockedMode();

        if (shouldWrap) {
            DisplayElement wrapperNode = buildWrapper(source, frameView);
            return wrapperNode;
        } else {
            // A wrapper from an earlier wrapped render is taken apart: its side view is detached
            // and offered as the frame, so switching the flags off still reuses the inner tree.
            if (frameView instanceof TextRowView) {
                sideNode = ((TextRowView) frameView).getSideView();
                ((TextRowView) frameView).setSideView(null);
                sideNode.setParent(null);
                frameView = sideNode;
            }
            DisplayElement rendered = buildNode(source, frameView);
            return rendered;
        }
    }

    /**
     * Restores a string by XOR with a key made of the calling method's class name followed by its
     * method name. The text is read from its last character backwards in pairs: the later
     * character of a pair is XORed with the current key character and 41, the earlier one with the
     * same key character and 53. The key index then steps back one place, wrapping to the key's
     * end. The result therefore depends on which method calls it.
     */
    public static String resolveLiteral(Object encodedText) {
        // Frame 0 is this method, so frame 1 is its direct caller.
        StackTraceElement location = new LinkageError().getStackTrace()[1];
        StringBuffer keyBuilder = new StringBuffer(location.getMethodName()).insert(0, location.getClassName());
        // The key is read from its last character towards its first.
        int keyOffset = keyBuilder.length() - 1;

        char[] encoded = ((String) encodedText).toCharArray();
        char[] decoded = new char[encoded.length];
        int keyIndex = keyOffset;

        // Example with five characters: characters 4 and 3 use the last key character, 2 and 1 use
        // the one before it, and character 0 uses the third from the end with 41, after which the
        // inner check ends the loop.
        for (int i = encoded.length - 1; i >= 0; i -= 1) {
            decoded[i] = (char) (encoded[i] ^ keyBuilder.charAt(keyIndex) ^ 41);
            i -= 1;

            if (i < 0) {
                break;
            }

            decoded[i] = (char) (encoded[i] ^ keyBuilder.charAt(keyIndex) ^ 53);
            // The key index moves only after a full pair, so both characters of a pair share one
            // key character.
            keyIndex -= 1;
            if (keyIndex < 0) {
                keyIndex = keyOffset;
            }
        }

        return new String(decoded);
    }

    /**
     * Converts pixels into display units by dividing by the weight of the fallback handler's
     * layout style for the current memory layout; with float division, a zero weight gives an
     * infinite or NaN result rather than an exception.
     */
    public static float toDisplayUnits(float pixels) {
        return pixels / HandlerRegistry.getFallbackHandler()
                .getLayoutStyle("", ConstantMemory.getInstance().getLayout()).getWeight();
    }

    /**
     * Looks up a theme text size by index and converts it into the same display units through
     * toDisplayUnits.
     */
    public static float toDisplayUnitsFromIndex(int textIndex) {
        float baseSize = (float) UiUtils.resolveThemeTextSize(textIndex);
        float converted = toDisplayUnits(baseSize);
        return converted;
    }
}
