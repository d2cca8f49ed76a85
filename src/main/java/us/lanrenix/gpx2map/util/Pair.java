package us.lanrenix.gpx2map.util;

/**
 * An immutable pair of elements.
 * 
 *
 * @param <A> the type of the first element.
 * @param <B> the type of the second element.
 */
public class Pair<A, B>
{
    public final A first;
    public final B second;
    
    /**
     * Construct a pair of elements.
     * 
     * @param first the first element.
     * @param second the second element.
     */
    public Pair(A first, B second)
    {
        this.first = first;
        this.second = second;
    }
    
    /**
     * This pair's first element.
     * 
     * @return the first element.
     */
    public A getFirst() { return first; }
    
    /**
     * This pair's second element.
     * 
     * @return the second element.
     */
    public B getSecond() { return second; }
    
    /**
     * The cast is unchecked because of erasure, so any Pair is compared element by element with
     * equals.
     */
    @Override
    public boolean equals(Object that) { return that instanceof Pair && this.equals((Pair<A, B>)that); }
    
    /**
     * Matches equals: a null element counts as 0, giving 31 * hash(first) + hash(second).
     */
    @Override
    public int hashCode()
    { return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode()); }
    
    /**
     * Determines if two pairs are equal. That is, if both of
     * their elements are equal (or both null).
     * 
     * @param that the other pair.
     * @return true if all elements are equal.
     */
    public boolean equals(Pair<A, B> that)
    { return firstsEqual(that) && secondsEqual(that); }
    
    /**
     * Two nulls are equal. A null on only one side is not. Otherwise the elements' own equals
     * decides.
     */
    public boolean firstsEqual(Pair<A, B> that)
    {
        if (this.first == null)
        {
            return that.first == null;
        }
        
        return that.first != null && this.first.equals(that.first);
    }
    
    public boolean secondsEqual(Pair<A, B> that)
    {
        if (this.second == null)
        {
            return that.second == null;
        }
        
        return that.second != null && this.second.equals(that.second);
    }
    
}
