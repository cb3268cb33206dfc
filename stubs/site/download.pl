#!/usr/bin/perl
# Stand-in for download.pl (see README.md), which fetched a paper's PDF from the full-text
# archive, a server that can't be had here. `perl download.pl BIBCODE` fetches BIBCODE.pdf from
# the base URL $ARCHIVE_URL, saves it as PDFs/ plus the bibcode with every non-alphanumeric
# character turned into _ plus .pdf, and prints that path alone. On failure it prints the reason
# on stderr and exits non-zero.
use strict;
use warnings;
use HTTP::Tiny;

my $bibcode = shift or die "usage: perl download.pl BIBCODE\n";
my $base = $ENV{ARCHIVE_URL} or die "set ARCHIVE_URL to the archive's base URL\n";
$base .= '/' unless $base =~ m{/$};
(my $name = $bibcode) =~ s/[^a-zA-Z0-9]/_/g;
my $path = "PDFs/$name.pdf";

my $response = HTTP::Tiny->new->get("$base$bibcode.pdf");
die "fetching $base$bibcode.pdf: $response->{status} $response->{reason}\n"
    unless $response->{success};
mkdir 'PDFs' unless -d 'PDFs';
open my $out, '>:raw', $path or die "writing $path: $!\n";
print $out $response->{content};
close $out or die "writing $path: $!\n";
print $path;
