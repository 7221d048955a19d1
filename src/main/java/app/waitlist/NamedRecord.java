/*
 * Holds an id, a name and a creation time; the id and time setters are package-private, so only
 * code in this package fills them.
 */
package app.waitlist;

public class NamedRecord
{
    private String key;
    private String name;
    private long createdAt;

    public NamedRecord()
    {
    }

    public String getId()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    public long getCreatedAt()
    {
        return createdAt;
    }

    void setKey(final String key)
    {
        this.key = key;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    void setCreatedAt(final long createdAt)
    {
        this.createdAt = createdAt;
    }

    /**
     * Builds JSON-style text with the id and name inserted as they are, plus a notes field that is
     * always empty; createdAt is left out.
     */
    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append("{\"id\":\"");
        b.append(this.key);
        b.append("\",\"name\":\"");
        b.append(this.name);
        b.append("\",\"notes\":\"");
        b.append("\"}");
        return b.toString();
    }
}
