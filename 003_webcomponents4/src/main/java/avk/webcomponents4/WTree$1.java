package avk.webcomponents4;

/*synthetic*/ class WTree$1
{
}
