package co.evrato.fancompanion.model;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * One grid cell: an element of an event, shown as a hero or a rectangle. Cells are equal when
 * their elements are, whatever the type or event.
 */
public class GridCell {

    public enum Type { Hero, Rectangle }

    private final Type type;
    private final Event event;
    private final Element element;

    public GridCell(Type type, Event event, Element element) {
        this.type = type;
        this.event = event;
        this.element = element;
    }

    public Type getType() {
        return type;
    }

    public Event getEvent() {
        return event;
    }

    public Element getElement() {
        return element;
    }

    /**
     * Reports to LViS that the cell's element was viewed.
     */
    public void view() {
        LViS.getInstance().view(event, element);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GridCell)) {
            return false;
        }
        Element other = ((GridCell) o).element;
        return element == null ? other == null : element.equals(other);
    }

    @Override
    public int hashCode() {
        return element == null ? 0 : element.hashCode();
    }

    @Override
    public String toString() {
        return "GridCell{type=" + type + ", element=" + (element == null ? null : element.getId()) + "}";
    }
}
