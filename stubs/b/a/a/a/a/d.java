// Stand-in for the showcase/tooltip library's rectangle shape (b.a.a.a.a.d, the name the app
// calls): the highlight around the tooltip's target.
package b.a.a.a.a;

public class d {
}
