package com.velvonia.activity.autocomplete;

/**
 * One token of a {@link ContactsCompletionView}: a person to tag, or a restaurant to nominate, by
 * name and id. The name is what the field and its drop-down show.
 */
public class Person {
    private String name;
    private String id;

    public Person(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }
}
