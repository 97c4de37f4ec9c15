package com.atlassian.adf.model.ex.mark;

import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.mark.Mark;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Represents any type of problem related to a {@link Mark}.
 */
public abstract class MarkException extends AdfException
{
    private static final long serialVersionUID = 1L;

    /**
     * The constructor is package-private, so only classes in this package can extend MarkException
     * directly.
     */
    MarkException(final String message)
    {
        super(message);
    }

    /**
     * Signals that an attempt was made to add a mark of a particular type to a list of marks where the mark list did
     * not permit marks of this type to be added.
     */
    public static class TypeMismatch extends MarkException
    {
        private static final long serialVersionUID = 1L;

        private final Class<? extends Mark> expectedMarkClass;
        private final String type;

        public TypeMismatch(final Class<? extends Mark> expectedMarkClass, final String type)
        {
            // The message is built first, so a null expectedMarkClass fails on getName() before
            // the null checks run.
            super("Cannot accept mark '" + type + "' as " + expectedMarkClass.getName());
            this.expectedMarkClass = Objects.requireNonNull(expectedMarkClass, "expectedMarkClass");
            this.type = Objects.requireNonNull(type, "type");
        }

        /** Returns the mark class, or one of its sub-classes, which would have been accepted. */
        public Class<? extends Mark> expectedMarkClass()
        {
            return expectedMarkClass;
        }

        /** Returns the {@link Mark#elementType() mark type} which was rejected. */
        public String type()
        {
            return type;
        }
    }

    /**
     * Signals that an unsupported mark of a particular type could not be accepted as the expected mark class.
     * This is like {@link TypeMismatch} but is mainly distinguished for diagnostic purposes.
     */
    public static class TypeUnsupported extends MarkException
    {
        private static final long serialVersionUID = 1L;

        private final Class<? extends Mark> expectedMarkClass;
        private final String type;

        public TypeUnsupported(final Class<? extends Mark> expectedMarkClass, final String type)
        {
            super("Cannot accept unsupported mark '" + type + "' as " + expectedMarkClass.getName());
            this.expectedMarkClass = Objects.requireNonNull(expectedMarkClass, "expectedMarkClass");
            this.type = Objects.requireNonNull(type, "type");
        }

        /** Returns the mark class, or one of its sub-classes, which would have been accepted. */
        public Class<? extends Mark> expectedMarkClass()
        {
            return expectedMarkClass;
        }

        /** Returns the {@link Mark#elementType() mark type} which was rejected. */
        public String type()
        {
            return type;
        }
    }

    /**
     * Common base for violations of mark-list rules, so callers can catch all of them with one
     * handler.
     */
    public abstract static class ConstraintViolation extends MarkException
    {
        private static final long serialVersionUID = 1L;

        public ConstraintViolation(final String message)
        {
            super(message);
        }
    }

    /**
     * Signals that a mark was refused because of marks already in the list.
     */
    public static class RestrictedMarkAlreadyPresent extends ConstraintViolation
    {
        private static final long serialVersionUID = 1L;

        private final String reason;
        private final List<String> markTypes;

        public RestrictedMarkAlreadyPresent(final String reason, final Map<String, ?> marks)
        {
            // Only the map's keys, which are the mark types, are kept; the values are dropped.
            this(reason, marks.keySet());
        }

        public RestrictedMarkAlreadyPresent(final String reason, final Collection<String> markTypes)
        {
            super(reason + ": marks already present: " + markTypes);
            this.reason = Objects.requireNonNull(reason, "reason");
            // The list is a copy, so later changes to the caller's collection do not show here.
            this.markTypes = Collections.unmodifiableList(new ArrayList<>(markTypes));
            // An empty list is refused: this constructor then throws IllegalArgumentException
            // instead of producing the exception.
            if (this.markTypes.isEmpty())
            {
                throw new IllegalArgumentException("markTypes should not have been empty");
            }
        }

        /** Describes the reason the rejected mark is incompatible with the accompanying {@link #markTypes()}. */
        public String reason()
        {
            return reason;
        }

        /** Returns a list of {@link Mark#elementType() mark types} which made the rejected mark incompatible. */
        public List<String> markTypes()
        {
            return markTypes;
        }
    }

    /**
     * Signals that a single mark is not allowed in its context.
     */
    public static class MarkDisallowed extends ConstraintViolation
    {
        private static final long serialVersionUID = 1L;

        private final String reason;
        private final String markType;

        public MarkDisallowed(final String reason, final Mark mark)
        {
            // The mark type is read at construction; a null mark throws NullPointerException here.
            this(reason, mark.elementType());
        }

        public MarkDisallowed(final String reason, final String markType)
        {
            super(reason + ": " + markType);
            this.reason = Objects.requireNonNull(reason, "reason");
            this.markType = Objects.requireNonNull(markType, "markType");
        }

        /** Describes the reason the mark was rejected. */
        public String reason()
        {
            return reason;
        }

        /** Returns the {@link Mark#elementType() mark type} which was rejected. */
        public String markType()
        {
            return markType;
        }
    }

    /**
     * Signals that a mark type occurs more than once where only one is allowed.
     */
    public static class DuplicateMarkType extends ConstraintViolation
    {
        private static final long serialVersionUID = 1L;

        private final String markType;

        public DuplicateMarkType(final Mark mark)
        {
            this(mark.elementType());
        }

        public DuplicateMarkType(final String markType)
        {
            super("duplicate mark type: " + markType);
            this.markType = Objects.requireNonNull(markType, "markType");
        }

        /** Returns the duplicate {@link Mark#elementType() mark type} which was rejected. */
        public String markType()
        {
            return markType;
        }
    }

    /**
     * Signals that adding a mark would exceed the allowed number of marks.
     */
    public static class LimitReached extends ConstraintViolation
    {
        private static final long serialVersionUID = 1L;

        private final int limit;
        private final List<String> markTypes;

        public LimitReached(final int limit, final Map<String, ?> marks)
        {
            this(limit, marks.keySet());
        }

        public LimitReached(final int limit, final Collection<String> markTypes)
        {
            // For example, a limit of 2 with types a and b gives "mark limit reached: 2: [a, b]".
            super("mark limit reached: " + limit + ": " + markTypes);
            this.limit = limit;
            // Unlike RestrictedMarkAlreadyPresent, an empty list is accepted here, and the limit
            // value is not range-checked.
            this.markTypes = Collections.unmodifiableList(new ArrayList<>(markTypes));
        }

        /** Returns the maximum number of marks allowed in any combination. */
        public int limit()
        {
            return limit;
        }

        /** Returns a list of {@link Mark#elementType() mark types} which got in the way when the rejected mark could not
         * be added. */
        public List<String> markTypes()
        {
            return markTypes;
        }
    }
}
